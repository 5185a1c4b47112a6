/*
 * Modal picker window for choosing apps to add to a folder. The layout is inflated from XML, given
 * an AllProgramsAdapter, and added directly to the WindowManager as a centered panel two thirds of
 * the screen high. OK passes the checked apps to the listener and Cancel calls its negative
 * callback. Both, like the back key, remove the window and unregister the adapter.
 * setApplicationAdapter must run before show, because it is the only place mContext is set.
 */
package com.syvalin.mxhome.allprograms;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.ApplicationsAdapter;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

public class AllProgramsView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private AllprogramsViewPager mPager;
	private TextView mTextView;
	private Button mBtnOk;
	private Button mBtnCancel;

	private AllProgramsListener mListener;

	private AllProgramsAdapter mAdapter;

	public AllProgramsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * onFinishInflate runs during this inflation, so the returned view already has its buttons
	 * wired.
	 */
	public static AllProgramsView fromXml(final Context context) {
		return (AllProgramsView) LayoutInflater.from(context).inflate(
				R.layout.flower_allprograms_layout, null);
	}

	private void initLayout() {
		mPager = (AllprogramsViewPager) findViewById(R.id.flower_allprograms_viewpager);
		
		mTextView = (TextView) findViewById(R.id.flower_allprograms_folder_name);

		mBtnOk = (Button) findViewById(R.id.flower_allprograms_folder_ok);
		mBtnOk.setTag(new ButtonTag(ButtonTag.OK));
		mBtnOk.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.flower_allprograms_folder_cancel);
		mBtnCancel.setTag(new ButtonTag(ButtonTag.CANCEL));
		mBtnCancel.setOnClickListener(this);
	}

	/**
	 * Both buttons share one click listener, and the tag tells them apart.
	 */
	private class ButtonTag {
		public static final int OK = 1;
		public static final int CANCEL = 2;

		private int mTag;

		public ButtonTag(int tag) {
			mTag = tag;
		}

		public int getTag() {
			return mTag;
		}
	}

	public void setAllProgramsListener(AllProgramsListener listener) {
		mListener = listener;
	}

	public void setApplicationAdapter(Context context,
			ApplicationsAdapter appAdapter,
			ApplicationsAdapter folderAppAdapter) {
		mContext = context;
		mAdapter = new AllProgramsAdapter(context, appAdapter, folderAppAdapter);

		if (mPager != null)
			mPager.setAdapter(mAdapter);

		if (mTextView != null)
			mTextView.setText(mContext.getString(R.string.add_application));
	}

	public void destroy() {
		if (mAdapter != null) {
			mAdapter.destroy();
		}

		// removeView throws if this view is not attached, e.g. when destroy runs after the window
		// was already removed; the error is ignored.
		try {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
		} catch (Exception e) {

		}
	}

	public void show() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.CENTER;
		// e.g. a 1920-pixel-high display gives a 1280-pixel-high window.
		lp.height = Utilities.getDisplayMetrics(mContext).heightPixels * 2 / 3;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.windowAnimations = R.style.QuickmenuCenterAnimation;

		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

		lp.format = PixelFormat.TRANSPARENT;
		wm.addView(this, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}


	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof ButtonTag) {
			int value = ((ButtonTag) v.getTag()).getTag();

			switch (value) {
			case ButtonTag.OK:
				// The window is removed first; the adapter's pages still hold their views, so
				// getCheckedList still works.
				destroy();
				if (mListener != null) {
					mListener.positiveButton(mAdapter.getCheckedList());
				}

				break;
			case ButtonTag.CANCEL:
				destroy();
				if (mListener != null) {
					mListener.negativeButton();
				}

				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back removes the window without calling the listener, and the event still
				// reaches super.
				destroy();

				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}
}
