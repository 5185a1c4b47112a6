/*
 * Text view for one app in the picker, showing the icon above the title and a check mark over its
 * top-right corner while checked. Its width is the shared icon size plus padding on both sides.
 */
package com.syvalin.mxhome.allprograms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.util.MxSharedData;

public class AllprogramsItemView extends TextView {
    private Context mContext;
    
    private Drawable mCheckDrawable;
    private boolean mCheck;
    
    private int mCheckDrawWidth;
    private int mCheckDrawHeight;
    
    private static final int PADDING = 10;
    
    public AllprogramsItemView(Context context) {
        super(context);
        mContext = context;
        
        init();
    }
    
    private void init() {
        int itemWidth = MxSharedData.getIconSize();
        
        // e.g. an icon size of 72 gives an item 92 pixels wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth + (PADDING * 2), 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        
        setPadding(PADDING, PADDING, PADDING, PADDING);
        setBackgroundResource(R.drawable.shortcut_selector);
        setSingleLine();
        setTextColor(Color.BLACK);
    }
    
    public void setCheck(boolean check) {
        mCheck = check;
        // invalidate triggers draw, so the mark appears or disappears at once.
        invalidate();
    }
    
    public boolean getCheck() {
        return mCheck;
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        if (mCheck) {
            // The mark is loaded once, on the first checked draw, and bounded at its intrinsic
            // size.
            if (mCheckDrawable == null) {
                mCheckDrawable = mContext.getResources().getDrawable(
                        R.drawable.folder_check);
                mCheckDrawWidth = mCheckDrawable.getIntrinsicWidth();
                mCheckDrawHeight = mCheckDrawable.getIntrinsicHeight();

                mCheckDrawable.setBounds(0, 0, mCheckDrawWidth,
                        mCheckDrawHeight);
            }

            canvas.save();
            // Moves the origin to the top-right corner, counting scroll offsets; e.g. a 92-pixel
            // item with a 24-pixel mark draws it at x 68. save/restore keep this shift from
            // affecting later drawing.
            canvas.translate(getScrollX() + getWidth() - mCheckDrawWidth,
                    getScrollY());
            mCheckDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
