/*
 * Lays its children out in rows from left to right and top to bottom, measuring each one at its
 * own layout params and taking the full size it is offered. The first child's size sets the grid
 * that is used to centre the rows. When a child would reach past the bottom edge, layout stops and
 * that child's index goes to the PageAdapter, which is expected to move the rest of the children
 * elsewhere.
 */
package com.syvalin.mxhome.pager.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class DialogPage extends ViewGroup {
	
	/** The adapter a page hands the children that do not fit back to. */
	public interface PageAdapter {
		/**
		 * position is the index among this page's children of the first child whose row ran past
		 * the bottom edge.
		 */
		void changedPage(int position);
	}

	private PageAdapter mAdapter;
	
	/**
	 * Added to the first child's width to give the column pitch used for centring. It matches the
	 * two 10-pixel steps that each child takes in onLayout.
	 */
	private static final int PADDING = 20;

	public DialogPage(Context context, PageAdapter adapter) {
		super(context);
		mAdapter = adapter;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hardware layers exist only from Honeycomb onward, which is why the call is guarded.
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = getMeasuredWidth();
		final int height= getMeasuredHeight();
		int childTop = 0;
		int childLeft = 0;
		int remainHeight = 0;
		int remainWidth = 0;
		int iconWidth = 0;
		final int count = getChildCount();
		if(count > 0) {
			View v = getChildAt(0);
			iconWidth = v.getMeasuredWidth()+PADDING;
			int iconHeight = v.getMeasuredHeight();
			// Half of the width left over after whole columns. For example, width 500 and pitch
			// 120 give 4 columns using 480, so the margin is 10.
			remainWidth = (width-(width/iconWidth)*iconWidth) / 2;
			int defRemainHeight = (height-(height/iconHeight)*iconHeight) / 2;
			childLeft += remainWidth;
			childTop += defRemainHeight;
		}
		for(int i=0;i<count;i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth()+10;
				int childHeight= child.getMeasuredHeight();

				// A child that would pass the right edge starts a new row at the left margin, one
				// child-height lower.
				if(childLeft + childWidth > width) {
					childLeft = remainWidth;
					childTop += childHeight;
				}
				
				// Items that no longer fit are moved to a new page by the adapter
				if(childTop + childHeight > height) {
					mAdapter.changedPage(i);
					// The children from i onward are not laid out by this pass.
					return;
				}
				
				child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
				// The step is the measured width plus 20, since childWidth already includes 10.
				childLeft += childWidth + 10;
			}
		}
	}

	/**
	 * Negative sizes such as MATCH_PARENT or WRAP_CONTENT become UNSPECIFIED with zero size. Any
	 * other size is imposed exactly.
	 */
	private static int childSpec(int size) {
		return size < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			LayoutParams params = view.getLayoutParams();
			// Children are measured exactly at their layout params; a WRAP_CONTENT size lets the
			// child take what it needs.
			int childWidthMeasureSpec = childSpec(params.width);
			int childheightMeasureSpec = childSpec(params.height);
			view.measure(childWidthMeasureSpec, childheightMeasureSpec);
		}
		// The page takes the sizes offered in the specs whatever their mode, so its parent decides
		// its size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

	}
}
