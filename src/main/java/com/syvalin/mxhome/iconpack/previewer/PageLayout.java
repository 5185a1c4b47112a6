package com.syvalin.mxhome.iconpack.previewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the icon picker: a grid of cells, each child on the cell its LayoutParams name.
 */
public class PageLayout extends ViewGroup {
    private int mShortCells;
    private int mLongCells;
    private int mCellWidth;
    private int mCellHeight;

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many cells of the given size fit across and down the given area. */
    public static int[] getCapacity(Context context, int width, int height, int cellWidth,
            int cellHeight) {
        return new int[] { Math.max(1, width / cellWidth), Math.max(1, height / cellHeight) };
    }

    public void setAttribute(int shortCells, int longCells, int cellWidth, int cellHeight) {
        mShortCells = shortCells;
        mLongCells = longCells;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean portrait = r - l < b - t;
        int columns = portrait ? mShortCells : mLongCells;
        int rows = portrait ? mLongCells : mShortCells;
        // The grid is centred on the page.
        int left = (r - l - columns * mCellWidth) / 2;
        int top = (b - t - rows * mCellHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = left + lp.cellX * mCellWidth;
            int y = top + lp.cellY * mCellHeight;
            child.layout(x, y, x + mCellWidth, y + mCellHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    /** The cell a child sits on. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }
}
