/*
 * Hosts a ThemeChangeViewPager together with a PageIndicator and keeps the two in step.
 * onFinishInflate binds the pager, registers this class as its page change listener, and adds a
 * new indicator to its container. Because of this, setAdapter works only after inflation.
 * setAdapter gives the pager its pages and tells the indicator how many there are. onPageSelected
 * then moves the indicator to each newly selected page. The layout fades in and out like the
 * selected page view: the requested visibility is kept in mStatus and applied when the animation
 * ends.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.desktop.PageIndicator;

public class ThemeChangeViewPagerLayout extends LinearLayout 
  implements ViewPager.OnPageChangeListener, Animation.AnimationListener {
  private PageIndicator pageIndicator;
  private ThemeChangeViewPager viewPager;
  private Context mContext;
  
  //상태 변화를 적용하기 위한 값이다. Animation Listener와 연동되며, Visibility 값이 저장된다.
  private int mStatus;

  public ThemeChangeViewPagerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }
  
  private void initLayout(){
    viewPager = (ThemeChangeViewPager)findViewById(R.id.theme_change_viewpager);
    viewPager.setOnPageChangeListener(this);
    
    LinearLayout pageLayout = (LinearLayout)findViewById(R.id.theme_change_pageindicator); 
    pageIndicator = new PageIndicator(mContext, 10);
    pageIndicator.setIndicatorType(1);
    pageLayout.addView(pageIndicator);
  }
  
  public void setAdapter(ThemeChangeAdapter adapter){
    viewPager.setAdapter(adapter);
    // The indicator's item count is taken once, from the adapter's count at the time of this call.
    pageIndicator.setItems(adapter.getCount());
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initLayout();
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageSelected(int position) {
    // Keeps the indicator's highlighted item the same as the pager's current page.
    pageIndicator.setCurrentItem(position);
  }

  @Override
  public void setVisibility(int visibility) {
    // This check compares against mStatus, not the view's real visibility. mStatus starts at 0,
    // which equals View.VISIBLE, so asking for VISIBLE before any GONE request does nothing.
    if(mStatus != visibility) {
      if(visibility == View.VISIBLE || mStatus != View.GONE) {
        if(visibility == View.GONE) {
          mStatus = View.GONE;
          Animation aniFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_fast);
          aniFadeOut.setAnimationListener(this);
          startAnimation(aniFadeOut);
        } 
        else if(visibility == View.VISIBLE) {
          // The real visibility is not changed here. It is set only in onAnimationEnd, after the
          // fade in has finished.
          mStatus = View.VISIBLE;
          Animation aniFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_fast);
          aniFadeIn.setAnimationListener(this);
          startAnimation(aniFadeIn);
        }
      }
    }
  }
  
  @Override
  public void onAnimationEnd(Animation animation) {
    // This calls the superclass method so that the saved state is applied without starting another
    // fade.
    super.setVisibility(mStatus);
  }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
