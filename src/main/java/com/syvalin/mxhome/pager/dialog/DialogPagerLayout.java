/*
 * A title and a DialogPager that are shown as an overlay window through WindowManager rather than
 * through a dialog. After inflation the pager and title are found by id. setAdapter must run
 * before show, destroy and setOnDialogPagerListener, because those use the context it stores or
 * the adapter it creates. Releasing the back key removes the window.
 */
package com.syvalin.mxhome.pager.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

import java.util.ArrayList;

public class DialogPagerLayout extends LinearLayout {

	private DialogPager mPager;
	private TextView mTitleView;
	private DialogPagerAdapter mAdapter;
	private Context mContext;

	public DialogPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static DialogPagerLayout fromXml(Context context) {
		// The view is inflated with no root, so the caller gets the layout's root view as a
		// DialogPagerLayout.
		return (DialogPagerLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pager_layout, null);
	}
	
	private void initLayout() {
		mPager 	  = (DialogPager)findViewById(R.id.dialog_viewpager);
		mTitleView= (TextView)findViewById(R.id.dialog_title);
	}
	
	public void setAdapter(Context context, ArrayList<ApplicationInfo> info) {
		mContext = context;
		// If the pager view was not found, only the context is stored and no adapter is created.
		if(mPager != null) {
			mAdapter = new DialogPagerAdapter(context, info);
			mPager.setAdapter(mAdapter);
		}
	}
	
	public void setTitleText(String title) {
		if(mTitleView != null) {
			mTitleView.setText(title);
		}
	}
	
	public void show() {
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity 	= Gravity.CENTER;
		// The window is two thirds of the display height, for example 1280 pixels on a 1920-pixel
		// display.
		params.height	= Utilities.getDisplayMetrics(mContext).heightPixels*2/3;
		params.width	= LayoutParams.MATCH_PARENT;
		params.windowAnimations = R.style.QuickmenuCenterAnimation;
		params.format	= PixelFormat.TRANSPARENT;
		wm.addView(this, params);
	}
	
	public void destroy() {
		// Any exception is swallowed, such as the one WindowManager raises when the view is not
		// attached.
		try {
			if(mAdapter != null)
				mAdapter.setListener(null);
			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on key release closes the window once per press. The event is still passed
		// on.
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK : {
					destroy();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void setOnDialogPagerListener(DialogPagerListener listener) {
		if(mAdapter != null) {
			mAdapter.setListener(listener);
		}
	}
}
