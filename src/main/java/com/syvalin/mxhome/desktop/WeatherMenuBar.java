/*
 * Shows the current weather in a dock bar slot and lets the user long-press it to drag it out.
 * Weather results come in through the Weather listener as string codes and are posted to mHandler
 * as WEATHER_UPDATE. feedBackWeather then routes each code to weatherInfoSet or weatherInfoFail,
 * and both of these re-arm a 30-minute timer that calls weatherUpdate again. Touches are only
 * watched, never consumed, starting 500 ms after construction; a held press starts a drag through
 * the Launcher's drag layer and delete zone and leaves a placeholder in the slot. onDropCompleted
 * then either tears the widget down or puts it back in the slot. The last fetched WeatherInfo is
 * static, so every instance shares it.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalin.mxhome.DeleteZone;
import com.syvalin.mxhome.DragController;
import com.syvalin.mxhome.DragSource;
import com.syvalin.mxhome.DropTarget;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.MxScroller;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.SmaxContent;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.exception.NoEnableProviderException;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.weather.Weather;
import com.syvalin.mxhome.weather.WeatherInterface;
import com.syvalin.mxhome.weather.model.WeatherInfo;

import java.lang.ref.WeakReference;

public class WeatherMenuBar extends LinearLayout implements DropTarget, DragSource{
	
	private PaintFlagsDrawFilter drawFilter;
	 
	
	 private Launcher mLauncher;
	 
	 private ViewGroup mMainView;
	 private TextView mFail;
	 private LinearLayout mMainLayout;
	 private Button mFailBtn;
	 private LinearLayout mFailLayout;
	 
	 private ImageView mThumb;
	 private TextView mCurrentStage;
	 private TextView mCurrentDay;
	 private TextView mCurrentTemperature;
	 private TextView mToday_temperature;
	 private Weather mWeather;
	 /**
	  * Shared by all instances; null means nothing has loaded yet, and weatherInfoSet then shows
	  * the initialising message. It is cleared on release and on deletion.
	  */
	 private static WeatherInfo mWeatherInfo;
	 private boolean mPortrait;
	 private MxScroller mScroller;
	 /**
	  * Display width and height minus 10 px, filled in by layoutSet; ACTION_DOWN uses them as the
	  * bounds for arming a long press.
	  */
	 private int mDisplayWidth = 0;
	 private int mDisplayHeight = 0;
	 /**
	  * Set in onLayout as the trimmed display height minus this view's bottom; onDropCompleted
	  * compares mDropY against it.
	  */
	 private int mDisplayTop = 0;
	 private final Rect mRect = new Rect();
	 private WeakReference<Context> mContext;

		
	/***
	 * Weather animation 
	 */
	private boolean mTouchEnable = false;
	private int mTouchSlop;
	private int mLastMotionX = 0;
	private int mLastMotionY = 0;
	private LongTouch mLongTouchRunnable;
	private TouchInitialize mTouchRunnable;
	/**
	 * The y of the last drop on this view, written by onDrop and reset to 0 once the drop
	 * completes.
	 */
	private int mDropY = 0;
	private boolean mHasPerformedLongPress = false;
	private Vibrator mVibrator = null;
	private WeatherUpdateTimer mUpdateTimer;
	
	
	/**
	 * Message codes for mHandler; every timer and listener result is turned into one of these so
	 * that all handling happens in handleMessage.
	 */
	private final int TOUCH_INITIALIZE = 0;
	private final int WEATHER_UPDATE = 1;
	private final int LONG_TOUCH = 2;
	private final int WEATHER_UPDATE_TIMER = 3;
	private DragController mDragController;
	private static final int VIBRATE_DURATION = 35;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, so UI
	 * changes made here run on that thread.
	 */
	private final Handler mHandler = new Handler() {
	    @Override
	        public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case TOUCH_INITIALIZE:
		        	mTouchEnable = true;
		        	break;
		        case LONG_TOUCH:
		        	// performLongClick always returns true in this class, so the flag is set
		        	// whenever the long-press timer fires.
		        	if(performLongClick()){
			        	mHasPerformedLongPress = true;
		        	}
		        	break;
		        case WEATHER_UPDATE:
		        	// msg.obj is either the code from the Weather listener or Weather.GPS_OFF from
		        	// weatherUpdate.
		        	feedBackWeather(msg.obj.toString());
		        	break;
		        case WEATHER_UPDATE_TIMER:
		        	 weatherUpdate();
		        	break;
		       
	        }
	    }
	};
				
	/**
	 * initView must run before initModule, because initModule calls weatherInfoSet, which writes
	 * to the views that initView inflates.
	 */
	public WeatherMenuBar(Context context, ItemInfo iteminfo, AttributeSet attrs) {   
		super(context, attrs);
		drawFilter = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.ANTI_ALIAS_FLAG);
		mContext = new WeakReference<Context>(context);
		initView();
		initModule();
		setTag(iteminfo);
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(mTouchRunnable == null){
        	mTouchRunnable = new TouchInitialize();
        }
        mTouchEnable = false;
		// Touch interception switches on only after this 500 ms delay, through TouchInitialize and
		// a TOUCH_INITIALIZE message.
		mHandler.postDelayed(mTouchRunnable, 500);
	}
	
    /**
     * Does the same setup as the constructor above, without attributes.
     */
    public WeatherMenuBar(Context context, ItemInfo iteminfo) {
		super(context);
		drawFilter = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.ANTI_ALIAS_FLAG);
		mContext = new WeakReference<Context>(context);
		initView();
		initModule();
		setTag(iteminfo);
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(mTouchRunnable == null){
        	mTouchRunnable = new TouchInitialize();
        }
        mTouchEnable = false;
		mHandler.postDelayed(mTouchRunnable, 500);
	}
    
    /****************************** 
     * only for init view here 
     * *************************** 
     */
	private void initView() {	
		Context context = mContext.get();
		
		/** for long touch use **/
	    ViewConfiguration configuration = ViewConfiguration.get(context);
	    // The scaled touch slop is the distance a finger may move before ACTION_MOVE cancels a
	    // pending long press.
	    mTouchSlop = configuration.getScaledTouchSlop();
			
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
            // When the Launcher releases resources, this tag is cleared, the update and touch
            // runnables are removed, vibration stops and the shared weather info is dropped. The
            // same teardown runs when the widget is dropped on the delete zone.
            mLauncher.setDockBarListener(new IDockBarListener(){

				@Override
				public void onReleaseResource() {
					sLog.i("View", "WeatherMenuBar onReleaseResource()");
					setTag(null);
					if(mUpdateTimer != null){
						mHandler.removeCallbacks(mUpdateTimer);
						mUpdateTimer = null;
					}
					if(mTouchRunnable != null){
						mHandler.removeCallbacks(mTouchRunnable);
						mTouchRunnable = null;
					}
			        mVibrator.cancel();
			        mWeatherInfo = null;
				}
            }, 2);
            // mDragController stays null when the context is not a Launcher.
            mDragController = mLauncher.mDragLayer;
        }
        /*** load and set view */
        loadDefaultView(context);
        // The inflated layout is the only child this view adds.
        addView(mMainView);
	}
	
	/**
	 * Sizes the content as min(display width - 10, Utilities.diptopx(480)) wide. If the cap comes
	 * to 720, a 1090-wide display gives 1080, which is trimmed to 720. The height is
	 * ScrollLayout.mMaxHeight when that is positive, and FILL_PARENT otherwise.
	 */
	private void layoutSet(View content) {
		Context context = mContext.get();

		WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);		
		Display defaultDisplay = winManager.getDefaultDisplay();
		mDisplayWidth = defaultDisplay.getWidth() - 10;
		mDisplayHeight = defaultDisplay.getHeight() - 10;
		int widgetMaxWd = Utilities.diptopx(480, context);
		int sizeX = mDisplayWidth;
		if(sizeX > widgetMaxWd){
			sizeX = widgetMaxWd;
    	}
		// for contentView size of ScrollView
		int sizeY = ScrollLayout.mMaxHeight > 0 ? ScrollLayout.mMaxHeight : LayoutParams.FILL_PARENT;
		// Orientation is read from the current resource configuration, so each layout pass picks
		// up rotation.
		mPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
		// Both branches give the content the same size; only this layout's orientation and gravity
		// differ.
		if(mPortrait){
			LinearLayout.LayoutParams menubarlp = new LinearLayout.LayoutParams(sizeX, sizeY);
			MarginLayoutParams mlp = new MarginLayoutParams(menubarlp);
	        mlp.setMargins(0, 0, 0, 0);
	        this.setOrientation(LinearLayout.HORIZONTAL);
	        this.setGravity(Gravity.CENTER);
	        content.setLayoutParams(mlp);
		} else {
			LinearLayout.LayoutParams menubarlp = new LinearLayout.LayoutParams(sizeX, sizeY);
			MarginLayoutParams mlp = new MarginLayoutParams(menubarlp);
	        mlp.setMargins(0, 0, 0, 0);
	        this.setOrientation(LinearLayout.VERTICAL);
	        this.setGravity(Gravity.CENTER_VERTICAL);
	        content.setLayoutParams(mlp);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// For example, a 1290 px display gives mDisplayHeight 1280, and a bottom of 1200 gives
		// mDisplayTop 80. layoutSet(this) then resets this view's own params before the children
		// are laid out.
		mDisplayTop = mDisplayHeight  - bottom ;
		layoutSet(this);
		super.onLayout(false, left, top, right, bottom);
	}
	
	 
	//////////////////////
	private void initModule() {
		Context context = mContext.get();

		// weather module
        mWeather = new Weather(context, 0);
        // Results are posted to mHandler rather than applied here, so view updates happen in
        // handleMessage.
        mWeather.setOnWeatherUpDateListener(new WeatherInterface.OnWeatherUpDateListener() {
            @Override
            public void onWeatherUpdate(String code) {
               mHandler.sendMessage(mHandler.obtainMessage(WEATHER_UPDATE, code));
            }

        });
        // Requests fresh data, then at once shows either the initialising message or the shared
        // info from an earlier fetch, and arms the 30-minute timer.
        weatherUpdate();
        weatherInfoSet();
	}
    
    /**
     * When no provider is enabled, Weather.GPS_OFF is posted as the result code, and
     * feedBackWeather routes it by the same rules as any other code.
     */
    private void weatherUpdate() {
        try {
			mWeather.dockbarUpDateCurrent();
		} catch (NoEnableProviderException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(WEATHER_UPDATE, Weather.GPS_OFF));
		}
	}

	public void setScroller(MxScroller scroller) {
		mScroller = scroller;
	}
    
    /**
     * "-1" means an update is in progress and changes nothing; "0" pulls the new info into the
     * shared field and shows it; any other code shows the failure view.
     */
    private void feedBackWeather(String code) {
        if (code.equals("-1")) {
            // update ing
        } else{ 
            if (code.equals("0")) {
                // update success 
                mWeatherInfo = mWeather.getWeatherInfo();
                
    	        weatherInfoSet();
            } else {
            	weatherInfoFail();
            }
        }
	}
 
    /**
     * Inflating with no root leaves the layout params unset here; layoutSet supplies them during
     * layout.
     */
    private void loadDefaultView(Context context) {
        // load view
        mMainView = (ViewGroup) ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                        R.layout.dockbar_wheather, null);
        // fail view set
        mFailLayout = (LinearLayout) mMainView
                        .findViewById(R.id.wheather_fail_layout);
        mFail = (TextView) mMainView.findViewById(R.id.wheather_fail);

        mFailBtn = (Button) mMainView.findViewById(R.id.wheather_reload);
        // The reload button simply starts another update request.
        mFailBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                        weatherUpdate();
                }

        });
        // main view set
        mMainLayout = (LinearLayout) mMainView
                        .findViewById(R.id.wheather_main_layout);
        mThumb = (ImageView) mMainView.findViewById(R.id.wheather_thumb);
        mCurrentTemperature = (TextView) mMainView
                        .findViewById(R.id.wheather_current_temperature);
        mCurrentStage = (TextView) mMainView
                        .findViewById(R.id.wheather_current_stage);
        mCurrentDay = (TextView) mMainView
                        .findViewById(R.id.wheather_current_state);
        mToday_temperature = (TextView) mMainView
                        .findViewById(R.id.wheather_today_temperature);
      
    }

    /**
     * With no info, the failure layout shows the initialising text and hides the reload button.
     * Otherwise the main layout is filled in, the range is built as low and high, for example
     * "12ºC / 20ºC", and the icon comes from getWeatherIcon.
     */
    private void weatherInfoSet() {
    		
    		if( mWeatherInfo  == null){
    			mFailLayout.setVisibility(VISIBLE);
    			mMainLayout.setVisibility(INVISIBLE);
    			mFailBtn.setVisibility(GONE); 
    			mFail.setText(mContext.get().getResources().getString(R.string.mx_dockbar_widget_weather_init));
    		} else {
    			mFailLayout.setVisibility(INVISIBLE);
    			mMainLayout.setVisibility(VISIBLE);
    			mFail.setText(""); 
	        
		        mCurrentTemperature.setText(mWeatherInfo.getTemperature());
		       
		        mCurrentStage.setText(mWeatherInfo.getCity());
		        /**
		         * Current_day* set
		         */
		       
		        mCurrentDay.setText(mWeatherInfo.getDay());
		        /** temperature set
		    	 */
		        String strL = mWeatherInfo.getLowTemperature();
		        String strH = mWeatherInfo.getHighTemperature();
		        mToday_temperature.setText(new StringBuilder(String.valueOf(strL)).append("\u00baC").append(" / ")
		     		   .append(strH).append("\u00baC").toString()); 
				
				mThumb.setImageDrawable(getWeatherIcon(mWeatherInfo));
		
    		}
    		if(mUpdateTimer == null){
    			mUpdateTimer = new WeatherUpdateTimer();
    		}
    		// Removing the timer before posting it keeps only one update pending, due 1000*60*30 =
    		// 1,800,000 ms from now.
    		mHandler.removeCallbacks(mUpdateTimer);
    		mHandler.postDelayed(mUpdateTimer, 1000*60*30);// next weather update in 30 min
    	}
		 
    /**
     * Unlike the null-info case, the failure view here shows the connection error text with the
     * reload button visible, and an automatic retry is still scheduled 30 minutes out.
     */
    private void weatherInfoFail() {
    		mFailLayout.setVisibility(VISIBLE);
			mMainLayout.setVisibility(INVISIBLE);
			
			mFailBtn.setVisibility(VISIBLE); 
			mFail.setText(mContext.get().getResources().getString(R.string.mx_dockbar_widget_weather_connect_error));
			mHandler.removeCallbacks(mUpdateTimer);
			mHandler.postDelayed(mUpdateTimer, 1000*60*30);// next weather update in 30 min
    }
    
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {   
		// Always returns false, so children keep getting every event; this method only arms and
		// cancels the long-press timer.
		if(mTouchEnable){
			final int action = ev.getAction();
			final Rect frame = mRect;
	
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	mMainView.getGlobalVisibleRect(frame);
		            mLastMotionX = (int) ev.getX();
		            // The touch point is turned into screen coordinates by adding the global
		            // offset of mMainView; a long press is armed only inside the trimmed display
		            // bounds.
		            int TouchEventX = mLastMotionX + frame.left;
		            mLastMotionY = (int) ev.getY();
		            int TouchEventY = mLastMotionY + frame.top;
		            if (mDisplayWidth >= TouchEventX && mDisplayHeight >= TouchEventY) { 
		            	mHasPerformedLongPress = false;
		            	postCheckForLongClick(0);
		            }
		            break;
		
		        case MotionEvent.ACTION_MOVE:
		            int xDiff = Math.abs(mLastMotionX - (int) ev.getX());
		            int yDiff = Math.abs(mLastMotionY - (int) ev.getY());
		            // Moving at least the touch slop on either axis cancels a pending long press,
		            // unless the press has already fired.
		            if (xDiff >= mTouchSlop || yDiff >= mTouchSlop) {
		              if(!mHasPerformedLongPress){
		            	  removeLongPressCallback();
		              }
		            }
		            break;
		            
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:
		        	if(!mHasPerformedLongPress){
		        		removeLongPressCallback();
		        	} 
		            break;
		    }
		}
		return false;
	}
	
	/**
	 * The vibration comes before the check, so a press that is refused still vibrates. The drag is
	 * refused when the Smax view's active content is 0, its glass content is in the foreground and
	 * OPACITY_ZERO_FLAG is not 2.
	 */
	public void longClick() {
    	mVibrator.vibrate(VIBRATE_DURATION);  
        ItemInfo item = (ItemInfo)getTag();
		//smart management icon or thumb not be moved here.
        if(mLauncher.mSmaxView.mCurActiveContent == 0 && mLauncher.mSmaxView.getContentGlass().getState() == SmaxContent.STATE_FOREGROUND){
		        	if(mLauncher.mSmaxView.OPACITY_ZERO_FLAG != 2){
		        		return;
		        	}
		    	}
		// The item is marked as coming from a dock long-click and set to the desktop container
		// before both drag sessions start with this view as source.
		item.dockiconbeforelongclick = true;
		item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
       mDragController.startDrag(this, this, item, 1);     
       mLauncher.mDeleteZone.startDrag(this, this, item, 1);
        // 텅 빈 뷰를 그린다.
        setEmptyView();
	}
	
	/**
	 * Puts a DynamicMenuBar placeholder in this view's dock slot at the current position and
	 * removes the item from the model; onDropCompleted reverses this unless the drop was a delete.
	 */
	private void setEmptyView(){
		Context context = mContext.get();
		ScrollLayout dockGroup = mLauncher.mUserIconBar;
		int position = dockGroup.getCurrentPosition();
		ItemInfo item = (ItemInfo)getTag();
		dockGroup.removeViewAt(position);
		dockGroup.addView(new DynamicMenuBar(context, position), position);
		Launcher.getModel().removeDesktopItem(item);
	}
	
	///////////////////////
	
	class TouchInitialize implements Runnable {
	    /**
	     * Only forwards a message, so the touch flag is changed inside handleMessage.
	     */
	    public void run() {
	    	mHandler.sendMessage(mHandler.obtainMessage(TOUCH_INITIALIZE));
	    }
	}
	
	///////////////// for  weather update////////////////
	class WeatherUpdateTimer implements Runnable {
	    public void run() {
	    	mHandler.sendMessage(mHandler.obtainMessage(WEATHER_UPDATE_TIMER));
	    }
	}
	
	//////////////// for long touch dragging use   ///////////////
	class LongTouch implements Runnable{
		
		@Override
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(LONG_TOUCH));
		}
		
	}
	
	/**
	 * The argument is subtracted from the system long-press timeout; the only caller passes 0, so
	 * the full timeout applies.
	 */
	private void postCheckForLongClick(int mOriginalWindowAttachCount) {
		mHasPerformedLongPress = false;
        if(mLongTouchRunnable == null){
        	mLongTouchRunnable = new LongTouch();
        }
        mHandler.postDelayed(mLongTouchRunnable, ViewConfiguration.getLongPressTimeout() - mOriginalWindowAttachCount);
	}
	private void removeLongPressCallback() {
        	if(mLongTouchRunnable != null){
        		 mHandler.removeCallbacks(mLongTouchRunnable);
        		 // Nulling the runnable makes the next postCheckForLongClick create a fresh one.
        		 mLongTouchRunnable = null;
        	}
	}
	
	/**
	 * Cancels any pending long-press timer so the drag starts only once, then always reports the
	 * click as handled.
	 */
	@Override
	public boolean performLongClick() {
		removeLongPressCallback();

		longClick();
        return true;
    }

	////////////////////For Interface Implement/////////////////

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Only the drop's y is kept; onDropCompleted uses it to decide whether to show the
		// move-error toast.
		mDropY = y;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// This view never accepts drops, so the drag/drop methods above this one have no effect
		// beyond recording y.
		return false;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		// A successful drop on the delete zone tears the widget down and leaves the placeholder in
		// the slot.
		if(success && target instanceof DeleteZone){
			setTag(null);
			if(mUpdateTimer != null){
				mHandler.removeCallbacks(mUpdateTimer);
				mUpdateTimer = null;
			}
			if(mTouchRunnable != null){
				mHandler.removeCallbacks(mTouchRunnable);
				mTouchRunnable = null;
			}
	        mVibrator.cancel();
	        mWeatherInfo = null;
		}else {
				Context context = mContext.get();
				ScrollLayout dockGroup = mLauncher.mUserIconBar;
				int position = dockGroup.getCurrentPosition();
				ItemInfo iteminfo = (ItemInfo)getTag();
				// A failed drop, or a drop above mDisplayTop, shows a toast; for example, mDropY
				// 50 with mDisplayTop 80 gives -30. Either way, the view then replaces the
				// placeholder at the current position and is re-added to the model as a dock bar
				// item.
				if(!success || (mDropY - mDisplayTop) < 0){
					Toast errorToast = Toast.makeText(context, com.syvalin.mxhome.R.string.mx_dockbar_widget_move_error, Toast.LENGTH_SHORT);	
					errorToast.setGravity(errorToast.getGravity(), errorToast.getXOffset(), errorToast.getYOffset());
					errorToast.show();
				}
				/**restore here*/
				mDropY = 0;
				dockGroup.removeViewAt(position);
				dockGroup.addView(this, position);
			Launcher launcher = (Launcher)context;
			iteminfo.container = LauncherSettings.Favorites.CONTAINER_DOCKBAR;
			Launcher.getModel().addDesktopItem(iteminfo);
		}
	}
	
	private Drawable getWeatherIcon(WeatherInfo info) {

		// Maps the condition string to an icon, with several conditions sharing one drawable.
		// Because equals is called on the literals, a null or unknown code falls through to the
		// failure icon.
		String strCode = info.getCode();

		Resources res = mContext.get().getResources();
		if ("Rain".equals(strCode)) { // 비
			return res.getDrawable(R.drawable.icon_rain_chance_of_rain);
		} else if ("Showers".equals(strCode)
				|| "Scattered Showers".equals(strCode)) { // 소나기
			return res.getDrawable(R.drawable.icon_rain_chance_of_rain);
		} else if ("Drizzle".equals(strCode)) { // 이슬비
			return res.getDrawable(R.drawable.icon_rain_chance_of_rain);
		} else if ("Sunny".equals(strCode) || "Clear".equals(strCode)) { // 맑음
			return res
					.getDrawable(R.drawable.icon_sunny_mostly_sunny_partly_sunny);
		} else if ("Partly Sunny".equals(strCode)) { // 약간 맑음
			return res
					.getDrawable(R.drawable.icon_sunny_mostly_sunny_partly_sunny);
		} else if ("Partly Cloudy".equals(strCode)) { // 약간 구름
			return res.getDrawable(R.drawable.icon_partlycloudy_d);
		} else if ("Mostly Cloudy".equals(strCode)) { // 대체로 흐림
			return res.getDrawable(R.drawable.icon_mstlycloudy_d);
		} else if ("Storm".equals(strCode) || "Hail".equals(strCode) 
				|| "Thunderstorm".equals(strCode) || "Scattered Thunderstorms".equals(strCode)) {
			 // 우박, 강한 뇌우
			return res.getDrawable(R.drawable.icon_storm_thunderstorms_chance_of_storm_chance_of_tstorm);
		} else if ("Snow".equals(strCode)
				|| "Snow Showers".equals(strCode) || "Rain and Snow".equals(strCode)
				|| "Freezing Drizzle".equals(strCode)) { // 눈
			return res.getDrawable(R.drawable.icon_snow_chance_of_snow);
		} else if ("Cloudy".equals(strCode) 
				|| "Overcast".equals(strCode)) { // 흐림
			return res.getDrawable(R.drawable.icon_cloudy);
		} else if ("Haze".equals(strCode)) { // 연무(옅은 안개)
			return res.getDrawable(R.drawable.icon_dust_smoke_haze);
		} else if ("Sleet".equals(strCode)) { // 진눈깨비
			return res.getDrawable(R.drawable.icon_sleet);
		} else if ("Icy".equals(strCode)) { // 빙판길
			return res.getDrawable(R.drawable.icon_icy);
		} else if ("Smoke".equals(strCode)) { // 연기(짙은 안개)
			return res.getDrawable(R.drawable.icon_dust_smoke_haze);
		} else if ("Dust".equals(strCode)) { // 황사
			return res.getDrawable(R.drawable.icon_dust_smoke_haze);
		} else if ("Flurries".equals(strCode)) {
			return res.getDrawable(R.drawable.icon_flurries);
		} else {
			return res.getDrawable(R.drawable.icon_fail_new);
		}
	}

}
