/*
 * Shows a dialog with a text label and a seek bar for the background transparency value, which is
 * stored as an int in an MxPreference tied to the currently selected theme package.
 * onSetInitialValue and onCreateDialogView each resolve that theme package and load the stored
 * value into the shared value field. Dragging the bar updates value and the label through
 * onProgressChanged. onClick then either writes value back (OK) or reloads the stored one
 * (Cancel), so it relies on mp, mThemeContext and seekBar having been set by those earlier calls.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.util.MxPreference;

public class SeekbarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Used in place of the stored value only when onSetInitialValue gets restore false; no setter
	 * changes it, so that case yields 0.
	 */
	private int defaultNumber = 0;
	private int maxNumber = 100;
	/**
	 * Current bar position, shared by the listener, the dialog setup and onClick; it reaches
	 * storage only when OK is pressed.
	 */
	private int value = 0;
	private SeekBar seekBar;
	private Context context;
	private TextView textview;
	
	private MxPreference mp; 
	private Context mThemeContext; 
	/**
	 * Name of the preference store, the theme package plus ".settings", or this app's package plus
	 * ".settings" when the theme is not installed.
	 */
	private String MXHOME_THEME_PREFERENCE; 

	public SeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View onCreateDialogView() {
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		
		 ///////////////////////////////////////////       
		 //   MXHOME_THEME_PREFERENCE       
		 ////////////////////////////////////////////// 


        String curtheme = MxSettingHelper.getPreferenceStringValue(
              context.getString(R.string.key_mx_list_themes), context,
              MxSettingValue.MXHOME_PREFERENCE,
              context.getString( R.string.val_mx_list_themes));

        // The theme string must hold the package before its last '@': for "pkg@label" this gives
        // "pkg" and a store named "pkg.settings"; with no '@', lastIndexOf returns -1 and
        // substring throws.
        final String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
    
                 
          MXHOME_THEME_PREFERENCE = new StringBuilder( curthemepackage)
              .append( ".settings").toString();

          try {
            mThemeContext = context.createPackageContext(
            		curthemepackage, 0);
          } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            // An uninstalled theme falls back to the built-in one.
            mThemeContext = context;
            MXHOME_THEME_PREFERENCE = context.getPackageName() + ".settings";
          }
         
          mp = new MxPreference(mThemeContext, MXHOME_THEME_PREFERENCE); 
		  // The key's resource id is resolved through the theme context's resources, so the stored
		  // value is read from the theme package's store.
		  value = mp.getKeyIntValue(mThemeContext.getResources().getString(R.string.key_mx_background_transparent));
		  
		// Setup text view
		this.textview = new TextView(context);
		this.textview.setText(value+" / 100");
		this.textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Add text view to the whole layout:
		layout.addView(this.textview, 0);
		
		// Ok and cancel buttons
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		
		// Setup seekbar
		this.seekBar = new SeekBar(context);
		// The listener is attached before setProgress, so setProgress already runs
		// onProgressChanged, which needs textview created above; setMax comes first so the
		// progress is not clamped to a smaller maximum.
		this.seekBar.setOnSeekBarChangeListener(this);
		this.seekBar.setMax(maxNumber);
		this.seekBar.setProgress(value);

		// Add seek bar to the whole layout:
		ViewGroup.LayoutParams layparam = null;
		try{
			layparam = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		layout.addView(this.seekBar, layparam);
		return layout;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Cancel discards any drag by reloading the stored value and moving the bar back; other
		// button codes besides OK leave value and storage unchanged.
		switch(which) {
		case DialogInterface.BUTTON_NEGATIVE:
			// User hits 'Cancel'
			value = mp.getKeyIntValue(mThemeContext.getResources().getString(R.string.key_mx_background_transparent));
			this.seekBar.setProgress(value);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// User hits 'Ok'
			mp.setKeyValue(mThemeContext.getResources().getString(R.string.key_mx_background_transparent), value);
			break;
		}
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// Runs each time the dialog is bound, so the bar shows value as last set by
		// onCreateDialogView or setProgress.
		seekBar.setMax(maxNumber);
		seekBar.setProgress(value);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		//get preference value
        
		String curtheme = MxSettingHelper.getPreferenceStringValue(
                context.getString(R.string.key_mx_list_themes), context,
                MxSettingValue.MXHOME_PREFERENCE,
                context.getString( R.string.val_mx_list_themes));

        final String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
       
                 
        MXHOME_THEME_PREFERENCE = new StringBuilder( curthemepackage)
                .append( ".settings").toString();

            try {
              mThemeContext = context.createPackageContext(
            		  curthemepackage, 0);
            } catch (PackageManager.NameNotFoundException e1) {
              e1.printStackTrace();
              // An uninstalled theme falls back to the built-in one.
              mThemeContext = context;
              MXHOME_THEME_PREFERENCE = context.getPackageName() + ".settings";
            }
           
		mp = new MxPreference(mThemeContext, MXHOME_THEME_PREFERENCE); 
		value = mp.getKeyIntValue(mThemeContext.getResources().getString(R.string.key_mx_background_transparent));
		// Without restore the loaded value is replaced by defaultNumber, although mp is still set
		// up for later saves.
		if (!restore)
		value = defaultNumber;
	}

	/**
	 * fromTouch is ignored, so programmatic setProgress calls move the label just as drags do.
	 */
	public void onProgressChanged(SeekBar seek, int valuetemp, boolean fromTouch) {
		value = valuetemp;
		this.textview.setText(value+" / 100");
		this.textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

	 
		this.textview.refreshDrawableState();
		// The listener's result is ignored; value has already changed either way.
		callChangeListener(new Integer(value));
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}
	public void setMax(int max) {
		maxNumber = max;
	}

	public int getMax() {
		return maxNumber;
	}

	public void setProgress(int progress) {
		value = progress;
		// Before the dialog view exists only value changes, and onCreateDialogView reloads value
		// from storage when it builds the bar.
		if (null != seekBar) {
			seekBar.setProgress(progress);
		}
	}

	public int getProgress() {
		return value;
	}
	
}
