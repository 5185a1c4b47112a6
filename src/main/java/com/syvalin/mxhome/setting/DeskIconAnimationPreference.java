/*
 * Replaces the ListPreference dialog list with rows of text and a radio button, drawn by an inner
 * adapter over the preference's entries. onPrepareDialogBuilder must run before the adapter is
 * queried, because it loads the mEntries and mEntryValues arrays that getCount and getView read.
 * Each row checks the radio that matches the persisted value, and a tap on a row or a checked
 * radio writes that row's entry value with persistString and dismisses the dialog.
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

public class DeskIconAnimationPreference  extends ListPreference {
    
    private Context mContext = null;
    private DeskIconAnimationPreferenceAdapter mDeskIconAnimationAdapter = null;
    private LayoutInflater mInflater = null;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;

    public DeskIconAnimationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mEntries = getEntries();
        mEntryValues = getEntryValues();
        mDeskIconAnimationAdapter = new DeskIconAnimationPreferenceAdapter();
        
        // The builder's listener does nothing; selection is handled by the click listeners each
        // row installs in getView.
        builder.setAdapter(mDeskIconAnimationAdapter, new DialogInterface.OnClickListener() {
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

    private class DeskIconAnimationPreferenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            CustomHolder holder;
            View view = convertView;
            // The persisted value must parse as an integer and is shifted by one before it is
            // compared with positions; a stored "0" checks row 1, and a stored "-2" gives -1,
            // which checks row 0.
            int check_value = Integer.parseInt(getPersistedString(getKey()))+1;
            
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder saved in their tag.
            if(view == null){
                //create view object
                view = mInflater.inflate(R.layout.setting_indicator_preview, null);
                holder = new CustomHolder();
                view.setTag(holder);
                holder.text    = (TextView)view.findViewById(R.id.list_view_row_text);
                holder.checkButton    = (RadioButton)view.findViewById(R.id.list_view_row_radio_btn);
            } else 
                holder = (CustomHolder)convertView.getTag();
            
            try{
            	// Any failure to set the selector background is ignored and the row is still
            	// filled.
            	view.setBackgroundResource(android.R.drawable.list_selector_background);
            }catch(Exception e){
            	// ignore exception
            }
            // Row and radio ids are set to the position so the click handlers can recover which
            // entry value to persist.
            view.setId(position);
            holder.checkButton.setId(position);
            holder.text.setText(mEntries[position]);
            holder.text.setBackgroundColor(Color.TRANSPARENT);
            
            if(check_value==-1 && position==0){
                holder.checkButton.setChecked(true);
            }else if(position==check_value){
                holder.checkButton.setChecked(true);
            }else{
                holder.checkButton.setChecked(false);
            }
                
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.isClickable()){
                        int postModel = view.getId();
                        persistString((String) mEntryValues[postModel]);
                        getDialog().dismiss();
                    }
                }
            });
            
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioButton button = (RadioButton)view;
                    // A radio click persists and dismisses only if the radio ends up checked.
                    if(button.isChecked()){
                        int postModel = button.getId();
                        persistString((String) mEntryValues[postModel]);
                        getDialog().dismiss();
                    }
                }
            });
            return view;
        }
        
        class CustomHolder {
            public TextView text = null;
            public RadioButton checkButton = null;
        }
    }
}
