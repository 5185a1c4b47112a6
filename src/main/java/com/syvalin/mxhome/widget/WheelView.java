/*
 * Shows exactly one item of a WheelViewAdapter at a time, as the view's only child, and turns to
 * the next or previous item on a vertical swipe. setCurrentItem is the single path for every
 * change: setViewAdapter resets to item 0 through it, and onTouchEvent steps by one through it. It
 * clamps the index, rebuilds the child view from the adapter and then tells the adapter which item
 * is selected. An adapter must be set before any touch, because both paths read mAdapter.
 */
package com.syvalin.mxhome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.syvalin.mxhome.widget.adapters.WheelViewAdapter;

/**
 * A wheel of values that shows its current item; dragging it up or down turns it one item on or
 * back.
 */
public class WheelView extends FrameLayout {
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private float mDownY;
    /**
     * Minimum finger travel in pixels, scaled for the screen density, below which a release counts
     * as a tap, not a swipe.
     */
    private final int mTouchSlop;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Calls into the adapter at once, so the adapter must not be null.
        setCurrentItem(0);
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // Clamps into [0, count - 1]: with 10 items, 12 becomes 9 and -1 becomes 0, so swiping
        // past either end stays on the last or first item.
        mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        // The old child is dropped before the new one is added, so the frame holds only the
        // current item.
        removeAllViews();
        addView(mAdapter.getItem(mCurrentItem, null, this));
        // The adapter hears of the selection only after the new view is in place.
        mAdapter.onSelectItem(mCurrentItem);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The press point is kept so the release can be measured against it.
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            // Example with a slop of 8: press at y 100 and release at y 90 gives dy -10, an upward
            // swipe that moves to the next item; release at 95 (dy -5) changes nothing.
            if (Math.abs(dy) > mTouchSlop) {
                setCurrentItem(mCurrentItem + (dy < 0 ? 1 : -1));
            }
        }
        // Returns true for every event, including ACTION_DOWN, so the view keeps receiving the
        // rest of the gesture and sees the ACTION_UP.
        return true;
    }
}
