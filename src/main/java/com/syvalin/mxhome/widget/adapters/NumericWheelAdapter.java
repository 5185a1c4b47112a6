/*
 * Gives a wheel the consecutive integers from mMinValue to mMaxValue, where item index i shows
 * mMinValue + i. Each item view is a fresh centred TextView showing that number. The value range
 * never changes, so the observer and selection callbacks do nothing.
 */
package com.syvalin.mxhome.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The whole numbers from min to max, for a WheelView.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    public String getItemText(int index) {
        // Index 0 is the minimum: with min 5, index 3 shows "8".
        return String.valueOf(mMinValue + index);
    }

    public int getItemsCount() {
        // Both ends are included: min 1 and max 12 give 12 items.
        return mMaxValue - mMinValue + 1;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is not reused here.
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels, so the 24 follows the user's font scale.
        text.setTextSize(24);
        text.setText(getItemText(index));
        return text;
    }

    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Unlike getItem, this reuses the view it is given when there is one.
        return convertView != null ? convertView : new TextView(mContext);
    }

    /**
     * Selection needs no action, because each item's text depends only on its index.
     */
    public void onSelectItem(int position) {
    }

    public void registerDataSetObserver(DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
