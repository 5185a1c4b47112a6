/*
 * Image view that draws an optional notification counter badge over its image and keeps a user
 * intent per tag in shared preferences. The tag decides the counter: "mx_mainmenu_0" gets call
 * mode, "mx_mainmenu_1" message mode, any other tag none. setIntent stores or removes the intent's
 * URI under the key tag + "_userintent"; getIntent parses it on first use and keeps the result.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvalin.mxhome.desktop.notifier.Counter;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;

import java.net.URISyntaxException;

class MxImageView extends ImageView implements NotifierManager.CounterInterface {

	/**
	 * Set up in init as white anti-aliased text, 15 dp converted to pixels; its font metrics are
	 * captured once there.
	 */
	private Paint labelpaint = new Paint();
	Paint.FontMetricsInt mFontMetrics;
	final static String LOG_TAG = "MXHome";
	private String mTag;

	
	Counter mCounter;
	Context mContext;
	
	public MxImageView(Context context, String tag) {
		super(context);
		mContext = context;
		mTag = tag;
		init(context);
	}
	
	/**
	 * mTag stays null with this constructor, so the preference key becomes "null_userintent" and
	 * addCounter chooses no mode.
	 */
	public MxImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public MxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	void init(Context context) {
		labelpaint.setAntiAlias(true);
		labelpaint.setColor(0xffffffff);
		labelpaint.setTypeface(Typeface.DEFAULT);
		labelpaint.setTextSize(Utilities.diptopx(15, context));
		mFontMetrics = labelpaint.getFontMetricsInt();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after the image so the badge sits on top.
		if(mCounter != null){
			mCounter.draw(this, canvas);
		}
	}
	
	private Intent mIntent;
	void setIntent(Intent intent){
		if(intent != null){
			SharedPreferences preference = MxSettingHelper.getPreferences(mContext, MxSettingValue.MXHOME_PREFERENCE);
			// commit writes synchronously, so the stored value is in place when this returns.
			preference.edit().putString(mTag + "_userintent", intent.toURI()).commit();
		} else {
			SharedPreferences preference = MxSettingHelper.getPreferences(mContext, MxSettingValue.MXHOME_PREFERENCE);
			preference.edit().remove(mTag + "_userintent").commit();
		}
		// Cached after the preference change so getIntent returns it without reading preferences.
		mIntent = intent;
	}
	
	Intent getIntent(){
		// While nothing is cached, preferences are read on every call; a URI that fails to parse
		// leaves mIntent null and null is returned.
		if(mIntent == null){
			SharedPreferences preference = MxSettingHelper.getPreferences(mContext, MxSettingValue.MXHOME_PREFERENCE);
			String uri = preference.getString(mTag + "_userintent", null);
			if(uri != null){
				try {
					mIntent = Intent.parseUri(uri,0);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return mIntent;
	}
    
    @Override
    public void addCounter(NotifierManager notifierManager){
    	int mode = NotifierManager.MODE_NONE;
		if("mx_mainmenu_0".equals(mTag)){
			mode = NotifierManager.MODE_CALL;
		}else if("mx_mainmenu_1".equals(mTag)){
			mode = NotifierManager.MODE_MESSAGE;
		}
		
		// Any other tag drops an existing counter, so draw shows no badge.
		if(mode == NotifierManager.MODE_NONE){
			mCounter = null;
		}else{
			mCounter = new Counter(getContext());
	    	mCounter.setMode(mode);
	    	// A null manager starts the badge at zero.
	    	mCounter.setCount(notifierManager==null?0:notifierManager.getCount(mode));
		}
	}
    
    @Override
    public void updateCounter(int count){
    	if(mCounter != null){
    		mCounter.setCount(count);
    		// The drawing cache is discarded so the next frame shows the new count, not an old
    		// cached bitmap.
    		if(this.isDrawingCacheEnabled()){
    			this.destroyDrawingCache();
    		}
    		invalidate();
    	}
    }
	
	/**
	 * Mode-specific updates are ignored; only the one-argument form changes the badge.
	 */
	@Override
	public void updateCounter(int mode, int count) {}

	@Override
	public int getCounterMode(){
		int mode = NotifierManager.MODE_NONE;
		if(this.mCounter != null){
			mode = this.mCounter.getMode();
		}
		return mode;
	}
}
