/*
 * Changes how the pager takes touch events from its children: it intercepts a gesture only after
 * it has seen more than two move events and the pointer has left a box of TOUCH_SLOPE pixels
 * around the point where it went down. Once set, the drag flag stays on until the gesture ends or
 * a new one starts. For example, after a down at (100,100), a move to x=105 stays inside the box,
 * but x=112 starts the drag.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ThemeChangeViewPager extends ViewPager {
private static final int TOUCH_SLOPE = 10;
  
  private int mMoveCount;
  
  private float mDownPosX,mDownPosY;
  private boolean mFling;
  
  public ThemeChangeViewPager(Context context) {
    super(context);
  }

  public ThemeChangeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    float x = ev.getX();
    float y = ev.getY();
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      // A new gesture clears the drag flag and move count, and records the starting point for the
      // slope test.
      mMoveCount = 0;
      mFling = false;
      mDownPosX = x;
      mDownPosY = y;
      break;
      
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_OUTSIDE:
    case MotionEvent.ACTION_UP:
      mMoveCount = 0;
      mFling = false;
      break;
      
    case MotionEvent.ACTION_MOVE:
      mMoveCount++;
      if(mMoveCount>2){
        // 터치 위치가 TOUCH_SLOPE 범위를 벗어나야 드래그로 본다.
        if( x > mDownPosX - TOUCH_SLOPE && x < mDownPosX + TOUCH_SLOPE &&
          y > mDownPosY - TOUCH_SLOPE && y < mDownPosY + TOUCH_SLOPE ){
        } else {
          mFling = true;
        }
      }
      break;
    }
    
    //하지만 자세한 부분은 onTouchEvent 부분에서 처리한다.
    super.onInterceptTouchEvent(ev);
    // The superclass still sees every event, so the pager can follow the gesture. Only its
    // decision about intercepting is replaced by mFling.
    return mFling;
  }
}
