/*
 * Shows desktop screens as CellLayout children laid side by side, each the full width, and pages
 * between them by setting the horizontal scroll to screen times width. A touch is claimed once it
 * moves past the touch slop or lands during an animation. Dragging scrolls with the finger, and
 * release snaps to a screen through MxScroller, which computeScroll steps each frame.
 * mCurrentScreen, from -1 for the cover page up to the last index, is shared by paging, drops and
 * the page indicator, and setLauncher must run before any scroll because the indicator comes from
 * the launcher. As drag source and drop target, startDrag keeps the picked view in mDragView for
 * acceptDrop, onDrop and onDropCompleted.
 */
package com.syvalin.mxhome;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.syvalin.mxhome.desktop.ActionController;
import com.syvalin.mxhome.desktop.PageIndicator;

import java.util.ArrayList;

/**
 * The paged desktop: a row of CellLayout screens, moved by dragging and flinging. Screen -1 is
 * the cover page left of the first screen. Items are dragged from it and dropped on it.
 */
public class Workspace extends ViewGroup implements DropTarget, DragSource, DragScroller {
    /**
     * In pixels per second, because onTouchEvent measures velocity over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Ranges from -1, the cover page scrolled to minus one width, up to getChildCount() - 1. The
     * snap methods set it when an animation starts, not when it ends.
     */
    public int mCurrentScreen;
    private final MxScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mDownMotionX;
    private boolean mLocked;
    private Launcher mLauncher;
    private View mDragView;
    /**
     * Reused {cellX, cellY} buffer that pointToCell fills on each drag callback.
     */
    private final int[] mTargetCell = new int[2];

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new MxScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    CellLayout getCurrentLayout() {
        // The cover page maps to the first screen; with no screens, getChildAt returns null.
        return (CellLayout) getChildAt(Math.max(0, mCurrentScreen));
    }

    public void setCurrentScreen(int screen) {
        // A running snap is stopped first, or computeScroll would keep moving toward the old
        // target. The clamp then turns 7 into 2 with 3 screens, scrolling to 2 × width; with no
        // screens the result is -1.
        mScroller.abortAnimation();
        mCurrentScreen = Math.max(-1, Math.min(screen, getChildCount() - 1));
        scrollTo(mCurrentScreen * getWidth(), 0);
        indicateScreen();
        invalidate();
    }

    /** Shows the current screen on the desktop's page indicator. */
    private void indicateScreen() {
        PageIndicator indicator = mLauncher.getDesktopIndicator();
        // The cover page has no position on the indicator, so it is skipped.
        if (indicator != null && mCurrentScreen >= 0) {
            indicator.show(mCurrentScreen);
        }
    }

    public void lock() {
        // While locked, both touch handlers return false, so the workspace neither pages nor
        // claims touches.
        mLocked = true;
    }

    void unlock() {
        mLocked = false;
    }

    public boolean islock() {
        return mLocked;
    }

    public void enableChildrenCacheCurrentChild() {
        getCurrentLayout().setChildrenDrawingCacheEnabled(true);
    }

    public void clearChildrenCache() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).setChildrenDrawingCacheEnabled(false);
        }
    }

    /** Adds an empty screen at the end. */
    public CellLayout addScreen() {
        // Inflating with this as root attaches the new CellLayout, so it is read back as the last
        // child.
        LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, this);
        return (CellLayout) getChildAt(getChildCount() - 1);
    }

    /**
     * Removes a screen; its items leave the desktop and the database, and those of the later
     * screens move down one screen.
     */
    public void removeScreen(int screen) {
        CellLayout layout = (CellLayout) getChildAt(screen);
        // Each tagged item view of the removed screen leaves the model and the database.
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                Launcher.getModel().removeDesktopItem((ItemInfo) tag);
                LauncherModel.deleteItemFromDatabase(getContext(), (ItemInfo) tag);
            }
        }
        // Model items on later desktop screens get screen - 1 in the database; removing screen 1
        // moves screen 3's items to 2. Items in other containers are skipped.
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && item.screen > screen) {
                LauncherModel.moveItemInDatabase(getContext(), item, item.container,
                        item.screen - 1, item.cellX, item.cellY);
            }
        }
        removeViewAt(screen);
        // Clamps when the current screen was the last one, so the index stays valid after the
        // removal.
        if (mCurrentScreen >= getChildCount()) {
            setCurrentScreen(getChildCount() - 1);
        }
    }

    /** Puts the screens in the given order. */
    public void switchScreen(ArrayList<CellLayout> screens) {
        // The list order becomes the child order, and so the screen order; item screen fields and
        // the database are not touched here.
        removeAllViews();
        for (CellLayout layout : screens) {
            addView(layout);
        }
    }

    /** The open folder panel of a screen, or null. */
    public Folder getOpenFolder(int screen) {
        CellLayout layout = (CellLayout) getChildAt(screen);
        // Returns the first Folder child of the screen.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Folder) {
                return (Folder) layout.getChildAt(i);
            }
        }
        return null;
    }

    /** The desktop items of the model that no screen shows. */
    public ArrayList<ItemInfo> getOutSideItem() {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            // An item counts as shown when any descendant view has a tag equal to it.
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && findViewWithTag(item) == null) {
                items.add(item);
            }
        }
        return items;
    }

    /** Moves an unshown item of screen oldScreen to newScreen; false when it is on another. */
    public boolean exchangeHideItemScreen(ItemInfo item, int oldScreen, int newScreen,
            boolean save) {
        // Only items still recorded on oldScreen are moved; for any other item the caller gets
        // false and nothing changes.
        if (item.screen != oldScreen) {
            return false;
        }
        item.screen = newScreen;
        if (save) {
            LauncherModel.moveItemInDatabase(getContext(), item, item.container, newScreen,
                    item.cellX, item.cellY);
        }
        return true;
    }

    /** Moves the wallpaper with the current screen. */
    public void updateWallpaperOffset() {
        if (getWindowToken() != null) {
            // The X offset runs from 0 to 1 across the screens: with 5 screens, screen 2 gives 2 /
            // 4 = 0.5. The cover page counts as 0, and a single screen stays at 0.
            // setWallpaperOffsets needs the window token, so nothing happens while detached.
            WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                    getChildCount() > 1 ? (float) Math.max(0, mCurrentScreen)
                            / (getChildCount() - 1) : 0, 0);
        }
    }

    /** Adds an item view to the given cells of a screen. */
    void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        // Cell position and span travel in the layout params, and the screen index must name an
        // existing child.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        ((CellLayout) getChildAt(screen)).addView(child, lp);
        // Long presses on items are handled by the launcher.
        child.setOnLongClickListener(mLauncher);
    }

    /** Scrolls to a screen in a time that grows with the distance; a speed of 1 is the normal. */
    public void snapToScreen(int whichScreen, int velocity, float speed) {
        // Clamped as in setCurrentScreen, so the cover page can be reached.
        whichScreen = Math.max(-1, Math.min(whichScreen, getChildCount() - 1));
        mCurrentScreen = whichScreen;
        indicateScreen();
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms is distance over speed: with width 720, going from scroll 0 to screen
        // 2 moves 1440 px, taking 1440 ms at speed 1 and 720 ms at speed 2.
        mScroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) / speed));
        invalidate();
    }

    void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, 0, 1.0f);
    }

    @Override
    public void computeScroll() {
        // Drawing calls this every frame, and postInvalidate requests the next frame until the
        // scroller reports it is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /** The desktop's indicator follows the scroll. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        PageIndicator indicator = mLauncher.getDesktopIndicator();
        if (indicator != null) {
            // Passes the scroll X, the largest page scroll (count - 1) × width, and the page
            // width, so the indicator can place itself between pages. This runs on every scrollTo
            // and scrollBy.
            indicator.indicate(l, (getChildCount() - 1) * getWidth(), getWidth());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each screen gets the workspace's own specs, so every screen is as large as the
            // workspace.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Screen i is placed at x = i × width, which is why a screen's scroll X is its index
            // times the width.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change, such as a rotation, the scroll is realigned to the current screen,
        // but not while a snap is running, which this would cut short.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mDownMotionX = x;
            // A down during a running animation is taken at once, so the finger catches the moving
            // page.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only horizontal distance from the down point counts. Once scrolling starts, pending
            // long presses on the children are cancelled, so an item is not picked up while the
            // page moves.
            if (Math.abs(x - mDownMotionX) > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
                cancelChildLongPress();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the children.
        return mTouchState != TOUCH_STATE_REST;
    }

    private void cancelChildLongPress() {
        CellLayout layout = getCurrentLayout();
        // The null check covers a workspace with no screens.
        for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
            layout.getChildAt(i).cancelLongPress();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        // Created on the first event and recycled on up or cancel, so each gesture starts with a
        // fresh tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mScroller.abortAnimation();
            mLastMotionX = x;
            mDownMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // The page follows the finger: a move of 30 px to the right scrolls by -30.
            scrollBy((int) (mLastMotionX - x), 0);
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getXVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mTouchState = TOUCH_STATE_REST;
            // Keeps the division below defined before the first layout, when the width is still 0.
            int width = Math.max(1, getWidth());
            // Positive velocity means the finger moves right, toward the previous screen; a fling
            // needs screen > 0, so it never lands on the cover page.
            if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                snapToScreen(mCurrentScreen - 1);
            } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                snapToScreen(mCurrentScreen + 1);
            } else {
                // Otherwise it snaps to the nearest screen by half-width rounding: with width 720,
                // scroll 1000 gives 1360 / 720 = 1, and scroll 1100 gives 2.
                snapToScreen(Math.max(0, (getScrollX() + width / 2) / width));
            }
            break;
        }
        return true;
    }

    /** Picks up an item view of the current screen. */
    void startDrag(View child) {
        // Kept for acceptDrop, onDrop and onDropCompleted until the drop ends.
        mDragView = child;
        // The view's tag becomes the drag info that the drop callbacks cast to ItemInfo.
        mLauncher.mDragLayer.startDrag(child, this, child.getTag(), DragController.DRAG_ACTION_MOVE);
    }

    public void scrollLeft() {
        // Stops at the first screen, so it never reaches the cover page.
        if (mCurrentScreen > 0) {
            snapToScreen(mCurrentScreen - 1);
        }
    }

    public void scrollRight() {
        if (mCurrentScreen < getChildCount() - 1) {
            snapToScreen(mCurrentScreen + 1);
        }
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        // The cover page accepts no drops.
        if (mCurrentScreen < 0) {
            return false;
        }
        ItemInfo info = (ItemInfo) dragInfo;
        int action = ActionController.getAction(info);
        if (action == LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR
                || action == LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR) {
            // The dock's widgets take a whole dock row; the desktop has no place for them.
            return false;
        }
        CellLayout layout = getCurrentLayout();
        layout.pointToCell(x, y, mTargetCell);
        // When the drag started here, the dragged view is passed so that its own cells count as
        // free, letting an item go back where it was.
        return layout.isVacant(mTargetCell[0], mTargetCell[1], info.spanX, info.spanY,
                source == this ? mDragView : null);
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        ItemInfo info = (ItemInfo) dragInfo;
        CellLayout layout = getCurrentLayout();
        // The target cell is computed again from the drop point rather than taken from acceptDrop.
        layout.pointToCell(x, y, mTargetCell);
        View view;
        if (source == this) {
            // The view is detached from its old screen before being added again, because a view
            // can have only one parent.
            view = mDragView;
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            // Drops from other sources must carry an ApplicationInfo; it gets a new shortcut view
            // and joins the model.
            view = mLauncher.createShortcut((ApplicationInfo) info);
            Launcher.getModel().addDesktopItem(info);
        }
        addInScreen(view, mCurrentScreen, mTargetCell[0], mTargetCell[1], info.spanX, info.spanY);
        // Stores the desktop container, current screen and cell, whichever source the item came
        // from.
        LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, mCurrentScreen, mTargetCell[0],
                mTargetCell[1]);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    /** Moving the item away from its cell closes its quick menu. */
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        ItemInfo info = (ItemInfo) dragInfo;
        getCurrentLayout().pointToCell(x, y, mTargetCell);
        // Compares the pointed cell with the item's stored cell and screen.
        if (mTargetCell[0] != info.cellX || mTargetCell[1] != info.cellY
                || mCurrentScreen != info.screen) {
            mLauncher.dismissDesktopQuickMenu(null, source, dragInfo, 0);
        }
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    public void onDropCompleted(View target, boolean success) {
        // A successful drop on another target removes the view from this workspace; a drop here
        // was already moved in onDrop. mDragView is cleared either way.
        if (success && target != this && mDragView.getParent() != null) {
            ((ViewGroup) mDragView.getParent()).removeView(mDragView);
        }
        mDragView = null;
    }
}
