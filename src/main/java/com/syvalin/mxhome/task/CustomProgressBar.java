/*
 * Draws a progress bar as a FrameLayout whose inner LinearLayout, carrying the source image as its
 * background, grows in width with the progress. Progress is kept in pixels and converted from and
 * to a percent of the bar's width, so setProgress gives 0 before the bar has a width.
 */
package com.syvalin.mxhome.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

    public void setSourceImage(int ResourceId){
        srcLayout.setBackgroundResource(ResourceId);
    }

    public void setProgress(int per){
        // A share of the whole width: on a 250px-wide bar 50% is 125px.
        int val = Math.round(getWidth() * per / 100f);
        progress = val;
        LayoutParams lp = new LayoutParams(val, LayoutParams.MATCH_PARENT);
        srcLayout.setLayoutParams(lp);
    }

    /**
     * Adds a percent of the width to the pixel count and clamps at zero; on a 250px bar, -10 takes
     * off 25px.
     */
    public void incrementProgressBy(int val){
        int per = Math.round(getWidth() * val / 100f);
        progress += per;
        if(progress <= 0){
            progress = 0;
        }
        LayoutParams lp = new LayoutParams(progress, LayoutParams.MATCH_PARENT);
        srcLayout.setLayoutParams(lp);
    }

    public int getProgress(){
        int per;
        if(progress != 0){
            // Back to percent: 125px on a 250px bar reads 50.
            per = Math.round(progress * 100f / getWidth());
        }else{
            per = 0;
        }
        return per;
    }
}
