/*
 * Runs drags as the DragController. startDrag takes a bitmap of the view and the finger's offset
 * inside it; while a drag is on, every touch event is taken from the children, and each move finds
 * the drop target under the finger by a depth-first hit test, sends it enter, over and exit calls,
 * and arms a delayed page scroll when the finger rests near a side edge. A lift or cancel runs
 * endDrag, which offers the item to the target under the finger, tells the source how it went and
 * resets the state. dispatchTouchEvent records the finger for every event and dispatchDraw paints
 * the bitmap there, above the children.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of the desktop. While a drag is on, it draws the dragged view under the finger, finds
 * the drop target below it, scrolls the desktop when the finger rests at an edge, and drops the
 * item where the finger is lifted.
 */
public class DragLayer extends FrameLayout implements DragController {
    /**
     * Width in pixels of the band at each side edge that scrolls the desktop.
     */
    private static final int SCROLL_ZONE = 20;
    /**
     * Milliseconds the finger must stay in the edge band before one scroll.
     */
    private static final int SCROLL_DELAY = 600;

    public boolean mDragging;
    /**
     * Finger position in this layer's coordinates, set before any child sees the event; startDrag
     * reads it, so it must be called during the touch that begins the drag.
     */
    public float mLastMotionX;
    public float mLastMotionY;

    private View mOriginator;
    private DragSource mDragSource;
    private Object mDragInfo;
    private Bitmap mDragBitmap;
    /**
     * Finger offset from the dragged view's top-left; subtracted when drawing so the image keeps
     * the grip point, and passed to targets as xOffset and yOffset.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    /**
     * The target under the finger at the previous move, so enter and exit are sent only when it
     * changes.
     */
    private DropTarget mLastDropTarget;
    private DragListener mListener;
    private DragScroller mDragScroller;
    /**
     * True while a scroll is posted, so moves in the edge band do not post it again.
     */
    private boolean mScrollPending;
    /**
     * Filled by findDropTarget with the point in the found target's coordinates.
     */
    private final int[] mDropCoordinates = new int[2];
    private final Rect mHitRect = new Rect();
    private final Paint mDragPaint = new Paint();

    /**
     * The position is checked again when the runnable fires. Clearing the pending flag lets the
     * next move in the band arm another scroll, so a finger held moving at the edge scrolls one
     * page per delay.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            mScrollPending = false;
            if (mLastMotionX < SCROLL_ZONE) {
                mDragScroller.scrollLeft();
            } else if (mLastMotionX > getWidth() - SCROLL_ZONE) {
                mDragScroller.scrollRight();
            }
        }
    };

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 makes the dragged image partly see-through.
        mDragPaint.setAlpha(160);
    }

    void setDragListener(DragListener listener) {
        mListener = listener;
    }

    void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * A second drag while one is on is ignored.
     */
    public void startDrag(View v, DragSource source, Object info, int dragAction) {
        if (mDragging) {
            return;
        }
        mOriginator = v;
        mDragSource = source;
        mDragInfo = info;
        if (v.getParent() != null) {
            Rect r = new Rect();
            // Finger at (130, 400) over a view whose rect here starts at (100, 380) gives an
            // offset of (30, 20).
            offsetDescendant(v, r);
            mTouchOffsetX = mLastMotionX - r.left;
            mTouchOffsetY = mLastMotionY - r.top;
        } else {
            // A new item is held by its middle.
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Layout gives the unattached view a size, which the bitmap and the middle offset both
            // need.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            mTouchOffsetX = v.getWidth() / 2f;
            mTouchOffsetY = v.getHeight() / 2f;
        }
        // A view of zero size gets no bitmap, and dispatchDraw then draws nothing for it.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(mDragBitmap));
        }
        // A moved view is hidden at its old place until endDrag shows it again; a copy leaves it
        // in view.
        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.INVISIBLE);
        }
        mDragging = true;
        if (mListener != null) {
            mListener.onDragStart(v, source, info, dragAction);
        }
        invalidate();
    }

    public boolean isDrag() {
        return mDragging;
    }

    public void endDrag(float x, float y) {
        if (!mDragging) {
            return;
        }
        // Cleared first, so later calls return at once, and the pending scroll is cancelled before
        // anything else.
        mDragging = false;
        removeCallbacks(mScrollRunnable);
        mScrollPending = false;
        boolean success = false;
        View target = null;
        // The target is found again at the lift point, not taken from the last move.
        DropTarget dropTarget = findDropTarget((int) x, (int) y, mDropCoordinates);
        if (dropTarget != null) {
            int dx = mDropCoordinates[0];
            int dy = mDropCoordinates[1];
            // Exit comes before the drop, so hover state such as selection is cleared on the
            // target first.
            dropTarget.onDragExit(mDragSource, dx, dy, (int) mTouchOffsetX, (int) mTouchOffsetY,
                    mDragInfo);
            if (dropTarget.acceptDrop(mDragSource, dx, dy, (int) mTouchOffsetX,
                    (int) mTouchOffsetY, mDragInfo)) {
                dropTarget.onDrop(mDragSource, dx, dy, (int) mTouchOffsetX, (int) mTouchOffsetY,
                        mDragInfo);
                success = true;
                // A target that accepted is taken to be a View.
                target = (View) dropTarget;
            }
        }
        if (mOriginator != null) {
            // The original view is shown again whether the drop succeeded or not.
            mOriginator.setVisibility(View.VISIBLE);
        }
        // The source learns the target, which is null when none accepted.
        mDragSource.onDropCompleted(target, success);
        mLastDropTarget = null;
        mDragBitmap = null;
        mOriginator = null;
        if (mListener != null) {
            mListener.onDragEnd();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before any child or interception sees the event.
        mLastMotionX = ev.getX();
        mLastMotionY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A finger lifted before it moved ends the drag here: the event that starts the
        // interception does not reach onTouchEvent.
        if (mDragging && (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            endDrag(ev.getX(), ev.getY());
            return true;
        }
        // While a drag is on, every event is intercepted, so children stop receiving them.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            invalidate();
            DropTarget dropTarget = findDropTarget((int) x, (int) y, mDropCoordinates);
            int dx = mDropCoordinates[0];
            int dy = mDropCoordinates[1];
            // The previous target gets its exit when the finger leaves it, including when it moves
            // onto no target at all.
            if (dropTarget != mLastDropTarget && mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragSource, dx, dy, (int) mTouchOffsetX,
                        (int) mTouchOffsetY, mDragInfo);
            }
            if (dropTarget != null) {
                if (dropTarget != mLastDropTarget) {
                    dropTarget.onDragEnter(mDragSource, dx, dy, (int) mTouchOffsetX,
                            (int) mTouchOffsetY, mDragInfo);
                }
                // A target may act on where the item would land while it hovers.
                dropTarget.acceptDrop(mDragSource, dx, dy, (int) mTouchOffsetX,
                        (int) mTouchOffsetY, mDragInfo);
                dropTarget.onDragOver(mDragSource, dx, dy, (int) mTouchOffsetX,
                        (int) mTouchOffsetY, mDragInfo);
            }
            mLastDropTarget = dropTarget;
            // In a layer 480 wide, x below 20 or above 460 counts as the edge.
            boolean atEdge = x < SCROLL_ZONE || x > getWidth() - SCROLL_ZONE;
            // Leaving the band before the delay cancels the scroll.
            if (atEdge && !mScrollPending && mDragScroller != null) {
                mScrollPending = true;
                postDelayed(mScrollRunnable, SCROLL_DELAY);
            } else if (!atEdge && mScrollPending) {
                removeCallbacks(mScrollRunnable);
                mScrollPending = false;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            endDrag(x, y);
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            // Drawn after the children, so it stays on top of them.
            canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX,
                    mLastMotionY - mTouchOffsetY, mDragPaint);
        }
    }

    /** The view's rect in this layer's coordinates. */
    private void offsetDescendant(View v, Rect r) {
        r.set(0, 0, v.getWidth(), v.getHeight());
        offsetDescendantRectToMyCoords(v, r);
    }

    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        return findDropTarget(this, x, y, dropCoordinates);
    }

    /** The deepest visible drop target under (x, y), and the point in its coordinates. */
    private DropTarget findDropTarget(ViewGroup container, int x, int y, int[] dropCoordinates) {
        // Adds the container's scroll so the point is in the same space as the children's hit
        // rects.
        x += container.getScrollX();
        y += container.getScrollY();
        // Last child first, so the child drawn on top wins where children overlap.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(mHitRect);
            if (!mHitRect.contains(x, y)) {
                continue;
            }
            // The point in the child's own coordinates, as the recursion and the target expect it.
            int cx = x - child.getLeft();
            int cy = y - child.getTop();
            DropTarget target = null;
            if (child instanceof ViewGroup) {
                // A target nested inside a child is preferred over the child itself being a
                // target.
                target = findDropTarget((ViewGroup) child, cx, cy, dropCoordinates);
            }
            if (target == null && child instanceof DropTarget) {
                dropCoordinates[0] = cx;
                dropCoordinates[1] = cy;
                target = (DropTarget) child;
            }
            if (target != null) {
                return target;
            }
        }
        return null;
    }
}
