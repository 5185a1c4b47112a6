/*
 * Lays children out on a grid of equal cells. The grid size is read once, at construction, from
 * the hosting Launcher's workspace preference; onMeasure divides the space inside the padding by
 * it to get the cell size, sizes each child to its span and records the size in its params, and
 * onLayout places the child at its first cell. pointToCell, isVacant and findVacantCell read the
 * same params to map points to cells and find free room. The cell size is 0 until the first
 * measure.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One desktop screen: a grid of cells, rows and columns as key_mx_list_workspace_array
 * ("rows:cols") gives them, each child placed on the cells its LayoutParams name.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private final int mCountY;
    private int mCellWidth;
    private int mCellHeight;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Launcher. The first field is rows and the second columns, so "4:5"
        // gives 4 rows of 5 cells; a non-number throws NumberFormatException.
        String[] seg = ((Launcher) context).prefWorkspaceArray.getStringValue().split(":");
        mCountY = Integer.parseInt(seg[0]);
        mCountX = Integer.parseInt(seg[1]);
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public boolean isPortrait() {
        return getResources().getDisplayMetrics().heightPixels
                > getResources().getDisplayMetrics().widthPixels;
    }

    /** The size in pixels of a child spanning spanX by spanY cells. */
    public int[] get_ChildViewSize(int spanX, int spanY) {
        // Margins are not taken off: cells of 80 by 100 and a span of 2 by 1 give 160 by 100.
        return new int[] { spanX * mCellWidth, spanY * mCellHeight };
    }

    /** The cell under a point of this layout, clamped to the grid. */
    void pointToCell(int x, int y, int[] result) {
        // Measured from the padding; with left padding 10 and cells 80 wide, x 175 gives (175 -
        // 10) / 80 = 2. A zero cell size, before any measure, maps to cell 0.
        int cx = mCellWidth > 0 ? (x - getPaddingLeft()) / mCellWidth : 0;
        int cy = mCellHeight > 0 ? (y - getPaddingTop()) / mCellHeight : 0;
        // Points in the padding or past the last cell are clamped to the nearest edge cell.
        result[0] = Math.max(0, Math.min(mCountX - 1, cx));
        result[1] = Math.max(0, Math.min(mCountY - 1, cy));
    }

    /** Whether spanX by spanY cells from (x, y) lie in the grid with no child but ignore on them. */
    boolean isVacant(int x, int y, int spanX, int spanY, View ignore) {
        // Areas that reach outside the grid are never vacant.
        if (x < 0 || y < 0 || x + spanX > mCountX || y + spanY > mCountY) {
            return false;
        }
        // Works in cell units; Rect.intersects needs a real overlap, so cells (0,0)-(2,1) and
        // (2,0)-(3,1), which only touch, do not clash.
        Rect area = new Rect(x, y, x + spanX, y + spanY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The ignored view, such as the item being moved, and children without cell params
            // take no cells.
            if (child == ignore || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (Rect.intersects(area, new Rect(lp.cellX, lp.cellY, lp.cellX + lp.cellHSpan,
                    lp.cellY + lp.cellVSpan))) {
                return false;
            }
        }
        return true;
    }

    /** The first vacant cells for a spanX by spanY item, row by row; false when there are none. */
    boolean findVacantCell(int[] result, int spanX, int spanY, View ignore) {
        // Rows are searched top to bottom and cells left to right, so the top-left free place
        // wins.
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                if (isVacant(x, y, spanX, spanY, ignore)) {
                    result[0] = x;
                    result[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops the remainder: 480 pixels over 4 columns gives 120, and so does
        // 481, leaving 1 pixel unused.
        mCellWidth = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        mCellHeight = (height - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) p;
                // Written back into the params, so each child is measured to exactly its cells
                // minus its margins.
                lp.width = lp.cellHSpan * mCellWidth - lp.leftMargin - lp.rightMargin;
                lp.height = lp.cellVSpan * mCellHeight - lp.topMargin - lp.bottomMargin;
            }
            // Other children are measured from their own params; negative sizes such as
            // MATCH_PARENT become 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, p.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, p.height), MeasureSpec.EXACTLY));
        }
        // Takes the whole size each spec offers, whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Example: padding 10, cellX 2, cells 120 wide and margin 4 put the left edge at
                // 10 + 240 + 4 = 254.
                int left = getPaddingLeft() + lp.cellX * mCellWidth + lp.leftMargin;
                int top = getPaddingTop() + lp.cellY * mCellHeight + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
            } else {
                // Children without cell params sit at the layout's origin.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are passed through generateLayoutParams when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params are discarded: the child takes one cell at (0, 0).
        return new LayoutParams(0, 0, 1, 1);
    }

    /** Where a child sits: its first cell and the cells it spans. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
