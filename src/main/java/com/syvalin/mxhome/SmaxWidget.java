/*
 * A FrameLayout that keeps its context and an optional Launcher reference and does little of its
 * own. It declines touches and leaves long clicks to the standard performLongClick.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SmaxWidget extends FrameLayout {

    private final String LOG_TAG = "MXHome";
    private Context mContext;
    private Launcher mLauncher;
    
    public SmaxWidget(Context context, AttributeSet attrs) {
    	super(context, attrs);     
    	mContext = context;
    }
    
    public void onClick(View v) {
	}
    
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	// Returning false refuses the gesture, so the touch goes back to the parent and later
    	// events of it are not delivered here.
    	return false;
    	
	}
    
    public boolean onLongClick(View v){
    	return performLongClick();
	}

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }
    
    @Override
    public void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    
	}

    public void setLauncher(Launcher launcher){
    	mLauncher = launcher;
    }    
    
}
