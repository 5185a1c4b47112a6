/*
 * A TextView whose touch handling catches any Exception thrown by the standard TextView handling
 * and shows a short error toast instead.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class ExceptionTextView extends TextView {

    public ExceptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExceptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ExceptionTextView(Context context) {
        super(context);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the super call throws, so the failed touch is reported as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch(Exception e) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.toast_mxabout_error),
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }

}
