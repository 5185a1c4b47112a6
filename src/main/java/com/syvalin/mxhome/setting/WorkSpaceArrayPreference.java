/*
 * A preference dialog that lets the user pick a workspace grid size on two numeric wheels, one for
 * rows and one for columns, and stores the choice as a single "rows:cols" string. The constructor
 * fixes the wheel range and the device defaults, onCreateDialogView builds the wheels and
 * positions them from the stored string or those defaults, and onDialogClosed writes the picked
 * pair back. Wheel positions and values are linked by a fixed offset: position = value −
 * mMinValue.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.widget.WheelView;
import com.syvalin.mxhome.widget.adapters.NumericWheelAdapter;

public class WorkSpaceArrayPreference extends DialogPreference {
	
	private WheelView mWheelView_row;
	private WheelView mWheelView_col;
	private int mMinValue;
	private int mMaxValue;
	private int mDefaultRow;
	private int mDefaultCol;
	
	public WorkSpaceArrayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	
        boolean isTabletDevice = Utilities.isTabletDevice(context);      
        int[] values = Utilities.getDefaultArrayValue(context);
        mMinValue = 2;
        // Both wheels share one range: 2..9 on a tablet gives eight items, and 2..5 on other
        // devices gives four.
        mMaxValue = isTabletDevice ? 9 : 5;
        // Index 0 of the array supplies the default row count and index 1 the default column
        // count.
        mDefaultRow = values[0];
        mDefaultCol = values[1];

	}

	@Override
	protected View onCreateDialogView() {		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setting_workspace_userarray, null);
        
        
		NumericWheelAdapter wheelAdapter_Row = new NumericWheelAdapter( getContext(), mMinValue , mMaxValue );
		NumericWheelAdapter wheelAdapter_Col = new NumericWheelAdapter( getContext(), mMinValue , mMaxValue );
		
		// persisted value has the form "rows:cols"
		String[] seg = getPersistedString(getKey()).split(":");
		// The wheel position is the value minus the minimum, so a default of 4 rows lands on
		// position 2.
		int defaultRowIndex = mDefaultRow - mMinValue;
		int defaultColIndex = mDefaultCol - mMinValue;
		
		// The stored value replaces the defaults only when the split yields at least two segments.
		// For example, "4:5" gives positions 2 and 3. Non-numeric segments make parseInt throw
		// NumberFormatException.
		if(seg.length > 1) {
			defaultRowIndex = Integer.parseInt(seg[0]) - mMinValue;
			defaultColIndex = Integer.parseInt(seg[1]) - mMinValue;
		}
		
		mWheelView_row =(WheelView) view.findViewById(R.id.wheelview_row);
		mWheelView_col =(WheelView) view.findViewById(R.id.wheelview_col);
		
		mWheelView_row.setViewAdapter(wheelAdapter_Row);
		mWheelView_col.setViewAdapter(wheelAdapter_Col);
		// A position below zero, from a value under the minimum, falls back to the first item,
		// which is the value 2.
		if(wheelAdapter_Row.getItemsCount()>0){
			mWheelView_row.setCurrentItem(defaultRowIndex>-1?defaultRowIndex:0);
			mWheelView_col.setCurrentItem(defaultColIndex>-1?defaultColIndex:0);
		}

		return view;
	}

	@Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
        	// Joins the displayed text of each wheel's current item with a colon, the same format
        	// that onCreateDialogView parses. A negative result, such as a cancel, leaves the
        	// stored value untouched.
        	persistString( ((NumericWheelAdapter) mWheelView_row.getViewAdapter()).getItemText( mWheelView_row.getCurrentItem())
        			+ ":" +  ((NumericWheelAdapter) mWheelView_col.getViewAdapter()).getItemText( mWheelView_col.getCurrentItem()));
        }
    }
	
}
