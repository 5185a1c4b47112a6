package com.syvalin.mxhome.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Progress bar drawn as a child layout whose width is set in pixels from a percentage.
 */
public class CustomProgressBar extends FrameLayout {

    private LinearLayout srcLayout;
    private int progress = 0;
    public CustomProgressBar(Context context) {
        super(context);
        initLayout();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout(){
        srcLayout = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        srcLayout.setLayoutParams(lp);
        addView(srcLayout);
    }

    public void setSourceIamge(int ResourceId){
        srcLayout.setBackgroundResource(ResourceId);
    }

    public void setProgress(int per){
        // Uses whole pixels per percent; a 250px-wide bar gives 2, so 50% becomes 100px. Views
        // narrower than 100px give 0.
        int width = getWidth()/100;
        int val = width * per;
        progress = val;
        LayoutParams lp = new LayoutParams(val, LayoutParams.MATCH_PARENT);
        srcLayout.setLayoutParams(lp);
    }

    /**
     * Adds val percent; the result never goes below zero, but nothing caps it at full width.
     */
    public void incrementProgressBy(int val){
        int width = getWidth()/100;
        int per= width * val;
        progress += per;
        if(progress <= 0){
            progress = 0;
        }
        LayoutParams lp = new LayoutParams(progress, LayoutParams.MATCH_PARENT);
        srcLayout.setLayoutParams(lp);
    }

    public int getProgress(){
        int width = getWidth()/100;
        int per;
        if(progress != 0){
            // Divides by zero when the view is narrower than 100px and progress is non-zero.
            per = progress/width;
        }else{
            per = 0;
        }
        return per;
    }
}
