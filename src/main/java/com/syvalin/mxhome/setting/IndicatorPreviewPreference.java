/*
 * Replaces a ListPreference's dialog rows with indicator-style previews, each with a radio button.
 * The adapter reads the entries and entry values cached in onPrepareDialogBuilder and marks the
 * row whose position equals the persisted value parsed as an integer. A tap on a row persists the
 * entry value at that position and dismisses the dialog, so entry values must be integer strings
 * matching list positions.
 */
package com.syvalin.mxhome.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.log.sLog;

public class IndicatorPreviewPreference extends ListPreference {
	
	private  static String LOG_TAG = "MXHome";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private CharSequence[] mEntries;
	private CharSequence[] mEntryValues;
	
	public IndicatorPreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	private IndicatorPreviewPreferenceAdapter indicatorPreviewAdapter = null;
	
	/**
	 * Entries and values are cached here because the adapter's count and click handlers index them
	 * by position. The builder's click listener does nothing, since each row handles its own
	 * clicks.
	 */
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		mEntries = getEntries();
		mEntryValues = getEntryValues();
		
		indicatorPreviewAdapter =  new IndicatorPreviewPreferenceAdapter();
		builder.setAdapter(indicatorPreviewAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
	}
	
	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}
	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}
	
	private class IndicatorPreviewPreferenceAdapter extends BaseAdapter {
	class CustomHolder {
    	public TextView text = null;
    	public RadioButton checkButton = null;
	}
	 @Override
	 public int getCount() {
		 int cnt = mEntries.length;
		 sLog.i(LOG_TAG,"(indicator) mEntries.length:"+cnt);
		 
	     return mEntries.length;
	 }
	
	 @Override
	 public Object getItem(int position) {
	     return position;
	 }
	
	 @Override
	 public long getItemId(int position) {
	     return position;
	 }
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 // Parsed again for every row, so the persisted value must be an integer string.
		 int indicatorStyle = Integer.parseInt(getPersistedString(getKey()));
		 View row = convertView;
		    CustomHolder holder;
			if (row == null) {
			row = mInflater.inflate( R.layout.setting_indicator_preview, null);
			holder = new CustomHolder();
			row.setTag(holder);
			holder.text = (TextView)row.findViewById(R.id.list_view_row_text);
			holder.checkButton = (RadioButton)row.findViewById(R.id.list_view_row_radio_btn);
			} else {
			holder = (CustomHolder) convertView.getTag();
			}
		
			try{row.setBackgroundResource(android.R.drawable.list_selector_background);}catch(Exception e){}
			// Row and radio ids are set to the position, so the click handlers can use getId() as
			// the index into mEntryValues.
			row.setId(position);
			holder.checkButton.setId(position);
			
			// Position 4 is a plain text row indented 14 dp, while every other position shows a
			// preview drawable.
			if(4 == position){
				holder.text.setText(mEntries[position]);
				holder.text.setBackgroundColor(Color.TRANSPARENT);
				holder.text.setPadding(Utilities.diptopx(14, getContext()), 0, 0, 0);
			}else{
				holder.text.setText(null);
				// preview drawables of the indicator styles have consecutive resource ids
				holder.text.setBackgroundResource(R.drawable.indicator_prev01+position);
				holder.text.setPadding(0, 0, 0, 0);
			}
			
		
			if(position == indicatorStyle)
		    	holder.checkButton.setChecked(true);
		    else
		    	holder.checkButton.setChecked(false);
			
			row.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
		        	if(view.isClickable()){
					int id = view.getId();
						// The value is persisted right away, without waiting for a dialog button.
						persistString((String) mEntryValues[id]);
					getDialog().dismiss();
		        	}
		        }		
			});

			holder.checkButton.setOnClickListener(new View.OnClickListener() {
	 	        public void onClick(View view) {
		        	RadioButton checkButton = (RadioButton)view;
		        	// A tap leaves the radio button checked, so this persists that row's value and
		        	// closes the dialog.
		        	if(checkButton.isChecked()){
		        	int id = checkButton.getId();
					persistString((String) mEntryValues[id]);
		
		        	getDialog().dismiss();
		    		}
		        }		
			});
			return row;
		}
	 
		 
	}
}
