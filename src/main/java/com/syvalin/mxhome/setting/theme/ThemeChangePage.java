/*
 * Lays children out in a grid of two columns, each cell half of the parent's width and height less
 * margins, starting a new row when the next cell would cross the right edge. onLayout writes the
 * computed cell size into each child's layout params and places it. onMeasure then measures each
 * child exactly at those params and reports the sizes from the parent's specs. So each measure
 * pass uses the cell size written by the layout pass before it.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ThemeChangePage extends ViewGroup {
  private final static int CHILD_DIVIDE = 2;
  private final static int margin = 20;
  
  public ThemeChangePage(Context context) {
    super(context);
  }

  public ThemeChangePage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ThemeChangePage(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 컴포넌트들의 레이아웃을 결정한다.(절대 위치)
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int parentWidth = getMeasuredWidth();
    int parentHeight = getMeasuredHeight();
    int count = getChildCount();
    
    // With a measured width of 720, the cell width is 720/2 - 20*2 = 320, and the height is worked
    // out the same way.
    int childWidth = (parentWidth / CHILD_DIVIDE) - margin*CHILD_DIVIDE;
    int childHeight = (parentHeight / CHILD_DIVIDE) - margin*CHILD_DIVIDE;
    int childLeft = margin;
    int childTop = margin;
    
    for(int i = 0; i < count; i++){
      View child = getChildAt(i);
      ViewGroup.LayoutParams childParams = child.getLayoutParams();
      childParams.width = childWidth;
      childParams.height = childHeight;
    
      final int childVisibility = child.getVisibility();
      // GONE children still get the new size in their params, but they take no cell and do not
      // move the cursor.
      if (childVisibility != View.GONE) {
        //컴포넌트의 영역을 벗어나는 뷰인지 확인한다.
        if(childLeft + childWidth > parentWidth){
          childLeft = margin;
          childTop += childHeight + margin;
        }
        child.layout(childLeft, childTop, 
            childLeft + childWidth, childTop + childHeight);
        childLeft += childWidth + margin*2;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = getChildCount();
    for(int i = 0; i < count; i++){
      View child = getChildAt(i);
         ViewGroup.LayoutParams lp = child.getLayoutParams();
         int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
         int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
         child.measure(childWidthMeasureSpec, childheightMeasureSpec);
    }
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

}
