/*
 * Builds a non-cancelable dialog from the alert_spinner_dialog layout, with an image that spins
 * continuously and a text line callers can change. The constructor does all setup, so getDialog
 * and setMessage work right after construction; showing and dismissing the returned Dialog is left
 * to the caller.
 */
package com.syvalin.mxhome.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.R;

public class CustomAlertSpinnerDialog {
	
	/**
	 * Milliseconds for one full turn of the spinner image.
	 */
	private static final int ROTATE_DURATION = 5000;
	
    
	/* Globals */
	private Dialog mDialog;
	private TextView mTextView;
	private Context mContext;
	
	

	public CustomAlertSpinnerDialog(Context context) {
		mContext = context;
		initLayout();
	}

	private void initLayout() {
		// Rotates from 0 to 359 degrees about the image centre (half its own width and height);
		// with a linear interpolator and infinite repeat, the speed stays constant.
		RotateAnimation rotation = new RotateAnimation(
			0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(ROTATE_DURATION);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(RotateAnimation.INFINITE);

		LinearLayout mainLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.alert_spinner_dialog, null);

		ImageView imgView = (ImageView) mainLayout.findViewById(R.id.alert_spinner_img);
		mTextView = (TextView) mainLayout.findViewById(R.id.alert_spiiner_text);		
		
		// The animation starts on the view here, before the caller shows the dialog.
		imgView.startAnimation(rotation);
		mDialog = new Dialog(mContext,R.style.Theme_Dialog);
		mDialog.setContentView(mainLayout);
		// The back key cannot close it, so the caller must dismiss the dialog.
		mDialog.setCancelable(false);
	}
	
	public Dialog getDialog(){
		return mDialog;
	}
	
	public void setMessage(String msg){
		mTextView.setText(msg);		

	}

}
