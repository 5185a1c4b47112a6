/*
 * Implements the all-programs screen as a content of the main view. It feeds the app list to a
 * separate rendering engine through the shared buffers and variables of mMainView.mSmaxInterface,
 * and answers the engine's string commands in onCommand. It builds the app list as '#'-delimited
 * strings and draws each app's icon and label into pixel buffers. It also re-sorts and regroups
 * apps and launches or drags them. An AdapterDataSetObserver attached by setAdapter turns adapter
 * changes into engine notifications, and prepareShowView, showView and hideView move the content
 * through its load, scroll-in and unload states. Field initializers read mContext and mMainView,
 * which the superclass constructor has already set.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.MxSharedData;
import com.syvalin.mxhome.util.TimeAnalysis;

import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.util.CharArrayBuffer;

public class SmaxAllPrograms extends SmaxContent {

	private static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	public static String MXHOME_THEME_PREFERENCE;
	private SharedPreferences mThemePreference;
	private Resources mResources;
	private Context mThemeContext;
	AdapterDataSetObserver mDataSetobserver;
	ApplicationsAdapter mAdapter;
	static TimeAnalysis mTa = new TimeAnalysis();
	private Vibrator mVibrator = null;
	/**
	 * Vibration length for the long-press drag feedback in dragAppAllprograms.
	 */
	private static final int VIBRATE_DURATION = 35;// milliseconds
	private String mBackKey;
	
	SmaxAllPrograms(Context context, SmaxView smv) {
		super(context, smv);
		
		setContentName(LOG_TAG);
		
		init();
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Sizes the CharArrayBuffer for the icon name prefix in the initializer block; it is twice
	 * this value.
	 */
	private final int STRING_BUFFER = 150;
	
	/**
	 * Paint for app titles; init sets its color, typeface and size, and makeIconRawdraw measures
	 * and draws with it.
	 */
	public Paint labelpaint = new Paint();
	/**
	 * Set in applySettingVars when the source and destination workspace arrays differ by
	 * reference; while set, makeIconRawdraw drops each app's cached two-line split and computes it
	 * again.
	 */
	Boolean nWorkspaceChangeFlag = false;
	boolean mIsUpdate = false;
	int labelsize;
	int iconwidth;
	int iconheight;
	int iconyoffset;
	
	/**
	 * Only its width and height are read in the code here; they give the frame that a
	 * cached-shortcut icon and its label are placed in.
	 */
	public Bitmap iconbm = Bitmap.createBitmap(Utilities.diptopx(80, mContext), Utilities.diptopx(100, mContext), Bitmap.Config.ARGB_8888);
	IntBuffer labelbuf = null;
	/**
	 * Shared with the interface; on SDK 7 and below makeIconRawdraw copies premultiplied icon
	 * pixels here and rewinds it.
	 */
	IntBuffer iconbuf = mMainView.mSmaxInterface.iconbuf;
	/**
	 * Character codes passed to String.indexOf when a title is too wide, tried in array order; for
	 * the first two codes the separator itself is left out of the second line.
	 */
	int[] tokenarray = new int[] { 10, 32, 46, 47, 92, 45, 95, 58, 59, 124  };
	Paint.FontMetricsInt metrics = null; 
	
	/**
	 * Compared against 7 and 8 to choose between passing natively locked bitmap addresses and
	 * copying pixels into buffers.
	 */
	int version_sdk = mMainView.mSmaxInterface.version_sdk;
	
	
	/**
	 * These two characters are written back to back as the field separator inside each app record
	 * of makeAllprogramsApplicationInfo.
	 */
	final char separator1 = (char) 1;
	final char separator2 = (char) 2;
	
	char[] str_memmovie;
	char[] str_underbar;
	char[] str_or;
	char[] str_sharp;
	char[] str_temp;
	
	char[] NORMAL_str;
	char[] CACHESHORTCUT_str;
	
	public static final int ICONTYPE_NORMAL = 0;
	public static final int ICONTYPE_CACHESHORTCUT = 1;
	
	{
		
		// Builds the fixed fragments of each app record once, as char arrays, so the per-app loop
		// only appends them. str_memmovie is a separator pair followed by the icon name prefix.
		// str_or is a lone separator pair, and str_temp is fixed text wrapped in separator pairs.
		CharArrayBuffer memmovie = new CharArrayBuffer(STRING_BUFFER * 2);

		memmovie.append(separator1);//sep
		memmovie.append(separator2);
		memmovie.append("memmovie://Allprograms_icon_");
		
		CharArrayBuffer or = new CharArrayBuffer(5);
		
		or.append(separator1);//sep
		or.append(separator2);
		
		CharArrayBuffer temp = new CharArrayBuffer(20);
		
		temp.append(separator1);//sep
		temp.append(separator2);
		temp.append("1024kb");
		temp.append(separator1);//sep
		temp.append(separator2);
		temp.append("1.0");
		temp.append(separator1);//sep
		temp.append(separator2);
		
		str_memmovie = memmovie.toCharArray();
		str_underbar = "_".toCharArray();
		str_or = or.toCharArray();
		str_sharp = "#".toCharArray();
		str_temp = temp.toCharArray();
		
		// The results are "_0_" and "_1_"; they must match the names that
		// notifyAllprogramsIconChanged sends for the same icons.
		NORMAL_str = ("_" + Integer.toString(ICONTYPE_NORMAL) + "_").toCharArray();
		CACHESHORTCUT_str = ("_" + Integer.toString(ICONTYPE_CACHESHORTCUT) + "_").toCharArray();
	}
	
	/**
	 * Created on the first cached-shortcut label and reused for every later label; fontcanvas
	 * draws into it.
	 */
	Bitmap fontbitmap;
	Canvas fontcanvas;
	private MxSettingValue pref_background;
	
	/**
	 * setBackgroundColor reads only indexes 0 and 1 of this table.
	 */
	private static final int[] backgroundcolor = { 
        0, 
        3380427, 
        -3107413, 
        -8342873, 
        -8610370, 
        -6847318, 
        -8614553, 
        -7375786  
	};
	MxSettingValue pref_temp;
	
    /**
     * Turns adapter change notifications into engine events. It does nothing until the launcher
     * reports that applications are loaded.
     */
    class AdapterDataSetObserver extends DataSetObserver {

		public void onChanged() {
			if (mLauncher != null &&
					mLauncher.isApplicationLoaded()) {
				// On the first change after loading, it marks default icons as loaded and
				// refreshes the group list if the engine can take it. It then starts the
				// application loader on the UI thread.
				if (! mLauncher.isDefaultIconLoaded() ) {
					mLauncher.setDefaultIconLoaded(true);
					if (mMainView.IsEngineLoaded() && getState() != STATE_PAUSE) {
						notifyAllprograms();
					}
					mLauncher.runOnUiThread(new Runnable() {
		                 public void run() {
		                	 mLauncher.startApplicationLoader();
		                 }
		            });
							
				} else {
					// On later changes while the loader is running, only the adapter's current
					// item is reported, with its icon load state. Once the loader has stopped, the
					// whole group list is refreshed.
					if (mMainView.IsEngineLoaded() && getState() != STATE_PAUSE) {
						if (mLauncher.isRunningApplicationsLoader()) {
							if (mAdapter.getCurApplicationInfo() != null) {
								notifyAllprogramsIconChanged(mAdapter.getCurApplicationInfoIdx(), 
										mAdapter.getCurApplicationInfo().iconloadstate);
							}
						}
						else {
							notifyAllprograms();
						}
					}
				}
			}
		}

		public void onInvalidated() {
		}
	}
	
	/**
	 * Loads the theme preferences and sets the label paint: antialiased white text at 13 dp.
	 */
	private void init() {
		initThemePreferece(mContext);
		labelpaint.setAntiAlias(true);
        labelpaint.setColor(0xffffffff);
        labelpaint.setTypeface(Typeface.DEFAULT);
        labelpaint.setTextSize(Utilities.diptopx(13, mContext));
	}
	
	/**
	 * Finds the background setting of the current theme. The theme preference file name is the
	 * stored theme value up to its last '@' plus ".settings". The loop relies on the string
	 * resources between the start and end markers having consecutive ids. For example, with the
	 * start id s and the end id s+5, count is 4 and ids s+1 to s+4 are checked. It stops at the id
	 * whose text is mx_list_allpro_background.
	 */
	void initThemePreferece(Context context){		
  	  	PackageManager manager = context.getPackageManager();
  	  	String curtheme = MxSettingHelper.getPreferenceStringValue(context.getString(R.string.key_mx_list_themes), mContext, MxSettingValue.MXHOME_PREFERENCE, mContext.getString(R.string.val_mx_list_themes));
  	  	try {
  			mResources = manager.getResourcesForApplication("com.syvalin.mxhome");
  		} catch (PackageManager.NameNotFoundException e) {
  			e.printStackTrace();
  		}
  		mThemeContext = null;
  		try {
  			mThemeContext = context.createPackageContext("com.syvalin.mxhome", 0);
  		} catch (PackageManager.NameNotFoundException e) {
  			e.printStackTrace();
  		}
  		MXHOME_THEME_PREFERENCE=curtheme.substring(0,curtheme.lastIndexOf('@'))+".settings";
  		mThemePreference = mThemeContext.getSharedPreferences(MXHOME_THEME_PREFERENCE, Context.MODE_PRIVATE);
  		String keyid = null;
  		int keystart = mResources.getIdentifier("key_theme_start", "string", "com.syvalin.mxhome");
      	keystart ++;
      	int keyend = mResources.getIdentifier("key_theme_end", "string", "com.syvalin.mxhome");
  		int count = keyend - keystart;
  		int valuestart = mResources.getIdentifier("val_theme_start", "string", "com.syvalin.mxhome");
      	valuestart ++;
      	for(int index=0;index<count;index++){
      		keyid = mResources.getString(keystart+index);
      		if(keyid.equals("mx_list_allpro_background"))
      		{
      			pref_background = new MxSettingValue(mThemeContext, "mx_list_allpro_background", MxSettingValue.DATATYPE_STRING, MXHOME_THEME_PREFERENCE);
				break;
      		}
	  	}

	}

	/**
	 * Re-reads the theme preferences so that a changed theme selects its own background setting.
	 */
	@Override
	public void initSettingVars() {
		initThemePreferece(mContext);
	}

	@Override
	public void updateSettingVars() {

	}
	
	/**
	 * Recomputes label and icon metrics from the workspace grid. It is skipped while the content
	 * is locked.
	 */
	@Override
    public void applySettingVars(boolean force) {
		if (!islock()) {
			if (mLauncher.srcWorkspaceArray == mLauncher.dstWorkspaceArray) {
				nWorkspaceChangeFlag = false;
			}
			else {
				nWorkspaceChangeFlag = true;
			}

			mLauncher.prefWorkspaceArray.updateValue();
			String val_prefWorkspaceArray  = mLauncher.prefWorkspaceArray.getStringValue();
			
			// The row count is the second ':' field of the workspace-array preference and defaults
			// to 4 when that field is absent.
			String[] SplitValue = val_prefWorkspaceArray.split(":");
			int work_row = 4;
			if (SplitValue != null && SplitValue.length > 1) {
				work_row = Integer.parseInt(SplitValue[1]);
			}
			
	        // The label margin grows with the row count. With 6 rows it is (6-3)*5 = 15 dp, and
	        // labelsize is twice that in pixels. With fewer than 5 rows the base of 5 dp is used.
	        int labelytextsize = 5;
			if (work_row >= 5)
				labelytextsize = (work_row - 3) * labelytextsize;
			int labelysize = Utilities.diptopx(labelytextsize, mContext);
			labelsize = labelysize * 2;
	        iconwidth = iconheight = MxSharedData.getIconSize();
	        iconyoffset = Utilities.diptopx(15, mContext);
			
			// The background preference is re-read only when forced or when its check reports a
			// change.
			if (force || pref_background.check())
				pref_background.updateValue();
		}
    }
	
	
	/**
	 * Forwards each touch to the engine with code 20. The phase is 1 for down, 2 for up, cancel or
	 * outside, and 3 for move. It always returns true, so the event is consumed.
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		final float fx = event.getX();
		final float fy = event.getY();
		
		final int nx = (int)fx;
		final int ny = (int)fy;
	
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			mMainView.handlePlayerEventWrapper(20, 1, nx, ny, event.getEventTime());
			break;
		// 小手举起
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			mMainView.handlePlayerEventWrapper(20, 2, nx, ny, event.getEventTime());
			// While a drag started from this screen is running, the release also goes to the drag
			// layer so that the drop can finish.
			if (mMainView.mLauncher.mDragLayer.mDragging) {
				mMainView.mLauncher.mDragLayer.onInterceptTouchEvent(event);
			}
			break;
		// 拖动
		case MotionEvent.ACTION_MOVE:
			mMainView.handlePlayerEventWrapper(20, 3, nx, ny, event.getEventTime());
			break;
		}
	
		return true;
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
		applySettingVars(false);
	}
	
	@Override
	public void onLock() {
	}
	
	@Override
	public void onUnLock() {
		applySettingVars(false);
	}

	
	/**
	 * Sorts the adapter back to mode 100 before releasing it.
	 */
	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			changeModeAllprogrmas(100);
			mAdapter = null;
		}
	}
	
	/**
	 * Dispatches engine commands by call name, then by inputString[0] == "ALL_PROGRAMS", then by
	 * the sub-command in inputString[1]. The call-name blocks are separate ifs, but only one name
	 * matches a given call.
	 */
	@Override
	public void onCommand(java.lang.String callName, int inputStringNum, java.lang.String[] inputString) {
		if (callName.equals("GetVarEx")) {
			if(inputString[0].equals("ALL_PROGRAMS")) {
				if(inputString[1].equals("GROUP_INFO")){
					//send allprograms group info 
					if (mLauncher.isDefaultIconLoaded()) {
						String[] string = new String[3];
						string[0] = new String("ALL_PROGRAMS_GROUP_INFO");
						// Modes are stored with an offset of 100, so the engine receives 0, 1, 2
						// or 3. For example, mode 101 is sent as "1".
						Integer groupid = mAdapter.getAllprogramsInfo().mMode;
						groupid -= 100;
						string[1] = new String(groupid.toString());
						string[2] = new String("");
						mMainView.sendExtendedEventWrapper(string, 3);
					}
				}
				else if(inputString[1].equals("GROUP_EDIT_INFO")){
					if (mLauncher.isDefaultIconLoaded()) {
						// Group editing switches the adapter to mode 103, where group info carries
						// real group ids; see makeAllprogramsGroupInfo.
						changeModeAllprogrmas(103);
						//send allprograms group info 
						String[] string = new String[2];
						string[0] = new String("ALL_PROGRAMS_GROUP_INFO");
						string[1] = new String("");
						mMainView.sendExtendedEventWrapper(string, 2);
			    	}
				}
				else if(inputString[1].equals("GROUP_INFO_VALUE")){
					if (mLauncher.isDefaultIconLoaded()) {
						mMainView.mSmaxInterface.setFlashVarEx("groupInfoEx", makeAllprogramsGroupInfo(), (char)35);
					}
				}
	    		else if (inputString[1].equals("ALL_APPLICATION_INFO")) {
	    			try {
		    			if (inputString[2].equals("TYPE_SHORTCUT")) {
		    				
		    			}
	    			}
	    			catch (Exception e) {}
	    			mMainView.mSmaxInterface.setFlashVarEx("appAllInfoEx", makeAllprogramsApplicationInfo(), (char)35);
	    			
				} else if (inputString[1].equals("STORAGE_INFO")) {
					// Builds "total#used" for storage index 1 and then index 0, joined by '#',
					// with each value divided by 1024. For example, a total of 2048 with 512
					// available gives "2#1.5", since the format drops trailing zeros.
					DecimalFormat df = new DecimalFormat("##########.##");	
					String strReturnValue = new String("");				
					for (int i = 1; i >= 0; i--) {					
						long total = Utilities.getTotalStorage(i);						
						long available = Utilities.getAvailableStorage(i);						
						strReturnValue = strReturnValue.concat(df.format(total/1024.0) + '#' + df.format(((double) total - available)/1024.0));						
						if (i != 0)
							strReturnValue = strReturnValue.concat("#");
					}					
					mMainView.mSmaxInterface.setFlashVarEx("storageEx", strReturnValue, (char)35);
				} 
			}
		}
		
		if (callName.equals("SetVars")) {
			if(inputString[0].equals("ALL_PROGRAMS")) {
				// Names map to sort modes: "category" gives 100, "abc" gives 101 and "date" gives
				// 102. Any other name falls back to 100.
				if (inputString[1].equals("GROUP_SORT")) {
					int groupmode;
					if (inputString[2].equals("category")) {
						groupmode = 100;
					}
					else if (inputString[2].equals("abc")) {  
						groupmode = 101;
					}
					else if (inputString[2].equals("date")){  
						groupmode = 102;
					}
					else {  //인식하지 못했을 때는 기본적으로 category로 설정
						groupmode = 100;
					}
					changeModeAllprogrmas(groupmode);
					return;
				}
				else if (inputString[1].equals("APP_INFO")) {
					// inputString[2] and inputString[3] are parallel '|'-lists of app indexes and
					// group ids, and inputString[4] is their count. For example, "3|7|9" with
					// "1|2|1" and a count of 3 parses the first two pairs in the loop and takes
					// the rest of each string as the third pair. The result moves app 3 to group
					// 1, app 7 to group 2 and app 9 to group 1.
					int cnt = Integer.valueOf(inputString[4]);
					String appids = inputString[2];
					String groupids = inputString[3];
					
					int begin = 0;
					int appidstart = begin;
					int groupidstart = begin;
					
					int appidend;
					int groupidend;
					for (int i = 0; i < cnt - 1; i++) {
						appidend = appids.indexOf('|', appidstart);
						groupidend = groupids.indexOf('|', groupidstart);
						
						int appid = Integer.valueOf(appids.substring(appidstart, appidend));
						int groupid = Integer.valueOf(groupids.substring(groupidstart, groupidend));
						changeUsergroup(appid, groupid);
						appidstart = appidend + 1;
						groupidstart = groupidend + 1;
					}
					// The last item has no trailing '|', so it runs to the end of the string. A
					// count of 0 changes no groups.
					if (cnt > 0) {
						appidend = appids.length();
						groupidend = groupids.length();
						
						int appid = Integer.valueOf(appids.substring(appidstart, appidend));
						int groupid = Integer.valueOf(groupids.substring(groupidstart, groupidend));
						
						changeUsergroup(appid, groupid);
					}
					
					
					// Mode 0 re-sorts in the current mode, so the new groups take effect.
					changeModeAllprogrmas(0);
					
					return;
				}
			}
		}
		if (callName.equals("Set")) {
			if(inputString[0].equals("ALL_PROGRAMS")) {
				try {
					if (inputString[1].equals("BG_ALPHA")) {
						// Converts a percentage to 0–255 with integer division. For example, 50
						// gives 12750/100 = 127.
						int tempalpha = Integer.parseInt(inputString[2]);
						tempalpha = (tempalpha * 255) / 100;
						mMainView.mSmaxInterface.setBackgroundColorAlpha(tempalpha);
					}
					else if (inputString[1].equals("CLICK_ITEM")) {
						int appidx = Integer.parseInt(inputString[2]);
						launchAppAllprogrgrams(appidx);

					}
					else if (inputString[1].equals("LONG_PRESS_ITEM")) {
						int appidx = Integer.parseInt(inputString[2]);
						int x = (int)Float.parseFloat(inputString[3]);
						int y = (int)Float.parseFloat(inputString[4]);
						dragAppAllprograms(appidx, x, y);
					}
					else if (inputString[1].equals("LOAD_INIT")) {
						mIsUpdate = false;
					} else if (inputString[1].equals("HARD_KEY")) {
						// Stores the event name that the back key sends in onKeyEvent; "clear"
						// removes it, and the back key then goes to the superclass.
						if (inputString[2].equals("BACK")) {
							if (inputString[3].equals("clear")) {
								mBackKey = null;
							} else {
								mBackKey = inputString[3];
							}
						}
					}
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if (callName.equals("Get")) {
			if (inputString[0].equals("ALL_PROGRAMS")) {
				if (inputString[1].equals("ICON_SIZE")) {
					mMainView.mSmaxInterface.setFlashVar("returnValue", String.valueOf(MxSharedData.getIconSize()));
				}							
			}
		}
		if (callName.equals("SetKeyValue")) {
			String key = inputString[0];
			String val = inputString[1];
			MxSettingHelper.setPreferenceStringValue(key,
					val,
					mThemeContext,
					MxSettingValue.MXHOME_PREFERENCE);
		}
		if (callName.equals("GetKeyValue")) {
			// Reads any key from the main preference file. For the workspace-array key, it returns
			// the second ':' field instead, with a minimum of 4. For example, "4:6" gives "6" and
			// "5:3" gives "4".
			pref_temp = new MxSettingValue(mThemeContext, inputString[0], MxSettingValue.DATATYPE_STRING, MxSettingValue.MXHOME_PREFERENCE);
			pref_temp.updateValue();
			String strval = pref_temp.getStringValue();
			if (inputString[0].equals(mContext.getResources().getString(R.string.key_mx_list_workspace_array))) {
				mLauncher.prefWorkspaceArray.updateValue();
				String[] SplitValue = mLauncher.prefWorkspaceArray.getStringValue().split(":");
				if (SplitValue.length > 1) {
					strval = SplitValue[1];
				}
				if (Integer.parseInt(strval) < 4) {
					strval = "4";
				}
			}
			mMainView.mSmaxInterface.setFlashVar("keyValueStr", strval);
		}
	}
	
	/**
	 * Must run before any method that reads mAdapter. It also attaches the observer that forwards
	 * adapter changes to the engine.
	 */
	public void setAdapter(ApplicationsAdapter allprgadapter) {
		mAdapter = allprgadapter;
        mDataSetobserver = new AdapterDataSetObserver();
        mAdapter.registerDataSetObserver(mDataSetobserver);

	}
	
	/**
	 * Locks the icon bitmap natively and caches its address on the app. Icons that are not backed
	 * by a bitmap leave icon_address unchanged.
	 */
	static void setIconAddress(ApplicationInfo app) {
		if (app.icon instanceof FastBitmapDrawable) {
			app.icon_address = SmaxInterface.nativeLockBitmap(((FastBitmapDrawable) app.icon).getBitmap());
		}
		else if (app.icon instanceof BitmapDrawable) {
			app.icon_address = SmaxInterface.nativeLockBitmap(((BitmapDrawable) app.icon).getBitmap());						
		}
	}
		
	/**
	 * Fills the shared interface buffers with one app's icon and, for cached shortcuts, its label.
	 * The engine reads them after the call, so the order of writes into viewrect, iconrect,
	 * labelrect, linearicon and labelbuffer is the call's result. Icons that are not backed by a
	 * bitmap return early and write nothing.
	 */
	public void makeIconRawdraw(int idx, int type) {
		ApplicationsAdapter adapter = mAdapter;
		
		ApplicationInfo app = adapter.getItem(idx);

		Bitmap srcbm;
		if (app.icon instanceof FastBitmapDrawable) {
			srcbm = ((FastBitmapDrawable) app.icon).getBitmap();			
		}
		else if (app.icon instanceof BitmapDrawable) {
			srcbm = ((BitmapDrawable) app.icon).getBitmap();			
		}
		else {
			return;
		}
		int bmwidth = srcbm.getWidth();
		int bmheight = srcbm.getHeight();
		Bitmap bm;
		
		// Only an unscaled ARGB_8888 source can be passed as-is. Scaling or centering creates new
		// pixels, and premultiplied_enable is then reset to 0.
		int premultiplied_enable = 0;
		if (srcbm.getConfig() == Bitmap.Config.ARGB_8888)
			premultiplied_enable = 1;
		
		// The icon is rescaled to the configured size only when its width and its height both
		// differ from it.
		if (bmwidth != iconwidth && bmheight != iconheight) {
			bm = Bitmap.createScaledBitmap(srcbm, iconwidth
					, iconheight, true);
			premultiplied_enable = 0;
		}
		else {
			bm = srcbm;
		}
		bmwidth = bm.getWidth();
		bmheight = bm.getHeight();
		
		mMainView.mSmaxInterface.viewrect[0] = iconwidth;
		mMainView.mSmaxInterface.viewrect[1] = iconheight;
		
		
		// Worked centering example: a 72×60 icon in a 72×72 frame gives offsetx 0 and offsety 6.
		// Rows 0–5 and 66–71 are zeroed, and rows 6–65 take source rows 0–59.
		if (bmwidth != bmheight && type == ICONTYPE_NORMAL) {
		
			// center the non-square icon inside a cleared iconwidth x iconheight frame
			premultiplied_enable = 0;
			int[] tmpbuf = new int[bmwidth * bmheight];
			bm.getPixels(tmpbuf, 0, bmwidth, 0, 0, bmwidth, bmheight);
			int framex = 0;
			int framey = 0;
			int offsetx = Math.abs(iconwidth - bmwidth) / 2;
			int offsety  = Math.abs(iconheight - bmheight) / 2;
			
			for (int y = 0; y < iconheight; y++) {
				if (y >= offsety && y < bmheight + offsety) {
					for (int x = 0; x < iconwidth; x++) {
						if (x >= offsetx && x < bmwidth + offsetx) {
							mMainView.mSmaxInterface.linearicon[x + iconwidth * y] = tmpbuf[framex + framey * bmwidth];
							framex++;
						}
						else
							mMainView.mSmaxInterface.linearicon[x + iconwidth * y] = 0;
					}
					framex = 0;
					framey ++;
				}
				else {
					for (int x = 0; x < iconwidth; x++) {
						mMainView.mSmaxInterface.linearicon[x + iconwidth * y] = 0;
					}
				}
				
			}
		}
		else {
			// On SDK 8 and above, the engine gets the native address of the source bitmap, locked
			// once and cached on the app. On older SDKs the pixels are copied into iconbuf, which
			// is rewound for the reader.
			if (premultiplied_enable == 1) {
				if(version_sdk > 7) {
					if (app.icon_address == 0)
						setIconAddress(app);
					mMainView.mSmaxInterface.mIconbitmap_32bit = app.icon_address;
				}
				else {
					bm.copyPixelsToBuffer(iconbuf);
					iconbuf.position(0);
				}
			}
			else
				bm.getPixels(mMainView.mSmaxInterface.linearicon, 0, bmwidth, 0, 0, bmwidth, bmheight);
			
		}
		
		mMainView.mSmaxInterface.premultiplied_enable = premultiplied_enable;
		
		// A cached shortcut is placed in the iconbm frame: centered horizontally and moved up by
		// half of how much the icon size exceeds 48 dp.
		if (type == ICONTYPE_CACHESHORTCUT) {
			int viewwidth = iconbm.getWidth();
			int viewheight = iconbm.getHeight();
			
			int iconx = viewwidth / 2 - bmwidth / 2;
			int icony = iconyoffset - (iconwidth - Utilities.diptopx(48, mContext)) / 2;
			mMainView.mSmaxInterface.viewrect[0] = viewwidth;
			mMainView.mSmaxInterface.viewrect[1] = viewheight;
			
			mMainView.mSmaxInterface.iconrect[0] = bmwidth;
			mMainView.mSmaxInterface.iconrect[1] = bmheight;
			mMainView.mSmaxInterface.iconrect[2] = iconx;
			mMainView.mSmaxInterface.iconrect[3] = icony;
			
			int textloop = -1;
			String str = adapter.getItem(idx).title.toString();
			
			// The label's line width is the frame width minus the margin from applySettingVars,
			// but never less than the icon width.
			int MaxWidth = (viewwidth - labelsize) > iconwidth ? viewwidth-labelsize : iconwidth;
			int MeasuredText;
	        // A measured width of 0 means the title has not been measured yet, so an empty title
	        // is measured again on every call.
	        if (adapter.getItem(idx).measuredata == 0) {
	        	MeasuredText = (int) labelpaint.measureText(str);
	        	adapter.getItem(idx).measuredata = MeasuredText;
	        }
	        else {
	        	MeasuredText = adapter.getItem(idx).measuredata;
	        }
	        
	        if (metrics == null)
	        	metrics = labelpaint.getFontMetricsInt();
	        
	        int textheight = (metrics.bottom - metrics.top);
			boolean bmultilayertext = false;
			
			String str1 = null;
			String str2 = null;
			int nstart1 = 0;
			int nstart2 = 0;
			
			// Set when the workspace grid changes, because the wrap width depends on it.
			if (nWorkspaceChangeFlag) {
				adapter.getItem(idx).multilayertext = false;
			}
			
			if (adapter.getItem(idx).multilayertext) {
				bmultilayertext = true;
				MeasuredText = MaxWidth;
				nstart1 = adapter.getItem(idx).measuredata1;
				nstart2 = adapter.getItem(idx).measuredata2;
				
				str1 = adapter.getItem(idx).label_1;
				str2 = adapter.getItem(idx).label_2;
				
			} else {			
		        if (adapter.getItem(idx).measuredata != 0) {
		        	if (MeasuredText > MaxWidth) {
		        		// If a token is missing, the title is split in half, e.g. an 11-character
		        		// title gives 5 and 6 characters. A later token in the array that is found
		        		// replaces that split.
		        		MeasuredText = MaxWidth;
		        		// split at the first separator found; without one, split in half
			        	for (int i = 0; i < 10; i++) {
								textloop = str.indexOf(tokenarray[i]);
								if (textloop <= -1) {
									bmultilayertext = true;
									int halflength = str.length() / 2;
									str1 = str.substring(0, halflength);
									str2 = str.substring(halflength, str.length());
								}
								else {
									bmultilayertext = true;
									str1 = str.substring(0, textloop);
									if (tokenarray[i] == 32 || tokenarray[i] == 10) {
										str2 = str.substring(textloop + 1, str.length());
									}
									else {
										str2 = str.substring(textloop, str.length());
									}
									break;
								}
						}
			        	if (bmultilayertext) {
				        	adapter.getItem(idx).multilayertext = true;
				          	int measuretextwidth1 = (int)labelpaint.measureText(str1);
				           	int measuretextwidth2 = (int)labelpaint.measureText(str2);					            	
				            // Each line is centered within the wrap width and the offsets are
				            // cached on the app. For example, with a wrap width of 120 and line
				            // widths of 60 and 100, the lines start at 30 and 10.
				            if (measuretextwidth1 < MeasuredText)
				          		nstart1 = (MeasuredText - measuretextwidth1) / 2;
				            if (measuretextwidth2 < MeasuredText)                                
				          		nstart2 = (MeasuredText - measuretextwidth2) / 2;
				            
				            adapter.getItem(idx).measuredata1 = nstart1;
				            adapter.getItem(idx).measuredata2 = nstart2;
				            adapter.getItem(idx).label_1 = str1;
				            adapter.getItem(idx).label_2 = str2;
			        	}
		        	}
		        }
			}
			
			int fontwidth = MeasuredText;
			int fontheight = textheight * ((bmultilayertext)? 2:1);
			
			// The label bitmap is sized once: the frame width less 5 dp on each side, by two text
			// lines. labelrect[4] and labelrect[5] tell the engine its size.
			if (fontbitmap == null) {
				int canvaswidth = viewwidth - Utilities.diptopx(5, mContext)*2;
				int canvasheight = textheight * 2;
				mMainView.mSmaxInterface.labelrect[4] = canvaswidth;
				mMainView.mSmaxInterface.labelrect[5] = canvasheight;
				createFontBitmap(canvaswidth, canvasheight, bmultilayertext);
				fontcanvas = new Canvas(fontbitmap);
			}
			
			// Text baselines sit one pixel below the ascent, and the second line sits one text
			// height lower.
			if(bmultilayertext)
			{
				fontcanvas.drawText(str1, nstart1, -metrics.ascent+1, labelpaint);
				fontcanvas.drawText(str2, nstart2, -metrics.ascent+1+textheight, labelpaint);
				
			}
		    else
		    {
		    	fontcanvas.drawText(str, 1, -metrics.ascent+1, labelpaint);
		    }
			
		    // Premultiplied labels on SDK 8 and above are read through the locked font bitmap
		    // address. Otherwise the pixels are copied out, and the canvas is cleared so the next
		    // label starts empty.
		    if (premultiplied_enable == 1) {
		    	if(version_sdk < 8) {
			        fontbitmap.copyPixelsToBuffer(labelbuf);
			        labelbuf.position(0);
					fontcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		    	}
		    } 
		    else {
		    	fontbitmap.getPixels(mMainView.mSmaxInterface.labelbuffer, 0, fontwidth, 0, 0, fontwidth, fontheight);
				fontcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		    }
			
		    
			// The label is centered horizontally and placed two text lines above the bottom of the
			// frame, adjusted by a third of the icon's excess over 48 dp. For example, a frame
			// width of 160 and a label width of 100 give x = 30.
			int labelx = viewwidth / 2 - fontwidth / 2;
			int labely = viewheight - textheight*2 + (iconwidth - Utilities.diptopx(48, mContext)) / 3;
			
			mMainView.mSmaxInterface.labelrect[0] = fontwidth;
			if (bmultilayertext)
				mMainView.mSmaxInterface.labelrect[1] = textheight * 2;
			else
				mMainView.mSmaxInterface.labelrect[1] = textheight;
			mMainView.mSmaxInterface.labelrect[2] = labelx;
			mMainView.mSmaxInterface.labelrect[3] = labely;
			
		}
	}
		
	/**
	 * Allocates labelbuffer at the canvas size and wraps it in labelbuf, so both views share the
	 * same ints. On SDK 8 and above the font bitmap is also locked, and its address is published
	 * to the engine.
	 */
	private void createFontBitmap(int fontwidth, int fontheight,
			boolean bmultilayertext) {
		mMainView.mSmaxInterface.labelbuffer =  new int[fontwidth * fontheight];
	    labelbuf = IntBuffer.wrap(mMainView.mSmaxInterface.labelbuffer);
	    
		// 生成screen texture
		fontbitmap = Bitmap.createBitmap(fontwidth, fontheight, Bitmap.Config.ARGB_8888);
		if(version_sdk > 7) {
			mMainView.mSmaxInterface.mFontBitmap_address =
				SmaxInterface.nativeLockBitmap(fontbitmap);
		}
	}

	
	
	/**
	 * Copies the chosen icon bitmap into gridicon, using the bitmap width as the row stride.
	 */
	public void makeIconPixels(int idx, int type) {
		Bitmap bm = getIconBitmap(idx, type);
		int bmwidth = bm.getWidth();
		int bmheight = bm.getHeight();
		
		bm.getPixels(mMainView.mSmaxInterface.gridicon, 0, bmwidth, 0, 0, bmwidth, bmheight);
	}
	
	/**
	 * For normal icons, returns the drawable's own bitmap or renders any other drawable at the
	 * icon size. For cached shortcuts, returns app.drawingcache when set; otherwise it lays out a
	 * launcher shortcut view at cell size and returns its drawing cache.
	 */
	public Bitmap getIconBitmap(int idx, int type) {
		ApplicationsAdapter adapter = mAdapter;
		
		Bitmap returnbmp = null;

		if (type == ICONTYPE_NORMAL) {
			Drawable icon = adapter.getItem(idx).icon; 
			
			if (icon instanceof FastBitmapDrawable) {
				returnbmp  = ((FastBitmapDrawable) icon).getBitmap();
			}
			else if (icon instanceof BitmapDrawable) {
	    		returnbmp = ((BitmapDrawable) icon).getBitmap();
	    	}
			else {
				// Other drawables, such as a PaintDrawable, are drawn at the icon size.
				int size = MxSharedData.getIconSize();
				returnbmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, size, size);
				icon.draw(new Canvas(returnbmp));
			}
		}
        else if (type == ICONTYPE_CACHESHORTCUT) {
            ApplicationInfo app = adapter.getItem(idx);

			if (app.drawingcache == null) {
			    
		        View v = mLauncher.createShortcut(app);
		        
		        int actualWidth = mLauncher.getResources().getDimensionPixelSize(R.dimen.cell_width);
		        int actualHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.cell_height);
	        	v.layout(0, 0, actualWidth, actualHeight);
	        	int widthMeasuredSpec = View.MeasureSpec.makeMeasureSpec(actualWidth, View.MeasureSpec.EXACTLY); 
			    int heightMeasuredSpec = View.MeasureSpec.makeMeasureSpec(actualHeight, View.MeasureSpec.EXACTLY); 	    
		        ((BubbleTextView) v).callonMeasure(widthMeasuredSpec, heightMeasuredSpec);
				v.setWillNotCacheDrawing(false);
				// The cache background is set to transparent, and a cache built with another
				// background is discarded first, so the rebuilt bitmap keeps its transparency.
				int color = v.getDrawingCacheBackgroundColor();
				v.setDrawingCacheBackgroundColor(0);
				if (color != 0) {
				        v.destroyDrawingCache();
				    }
				    v.buildDrawingCache();
				    returnbmp = v.getDrawingCache();
			}
			else {
				returnbmp = app.drawingcache;
			}
		}
        
		return returnbmp;
	}
	/**
	 * Publishes the current group list to the engine variable groupInfoEx and returns the
	 * interface's result.
	 */
	public int setAllProgramsGroupInfoToContents() {
		return mMainView.mSmaxInterface.setFlashVarEx(new String("groupInfoEx"), makeAllprogramsGroupInfo(), (char)35);
	}
	
	/**
	 * Tells the engine to reload group info; makeAllprogramsGroupInfo supplies the data.
	 */
	public int notifyAllprograms() {
		String[] string = new String[2];
		string[0] = new String("ALL_PROGRAMS_GROUP_INFO");
		string[1] = new String("");
		return mMainView.sendExtendedEventWrapper(string, 2);
	}
	
	public int notifyAllprogramsIconChanged(int idx, int iconstate) {
		String[] string = new String[4];
		string[0] = new String("ALL_PROGRAMS_ICON_CHANGED");
		
		string[1] = new String(String.valueOf(idx));
		string[2] = new String("memmovie://Allprograms_icon_" + idx + "_0_" + iconstate);
		string[3] = new String("memmovie://Allprograms_icon_" + idx + "_1_" + iconstate);
		return mMainView.sendExtendedEventWrapper(string, 4);
	}
	
	
	/**
	 * Returns "count#name|id|true|items#...". Two groups in mode 100 give
	 * "2#A|0|true|4#B|1|true|7".
	 */
	public String makeAllprogramsGroupInfo() {
		ApplicationsAdapter adapter = mAdapter;
		AllProgramsInfo info = adapter.getAllprogramsInfo();
		ArrayList<AllProgramsInfo.GroupInfo> groupinfo = info.mGroupInfo;
		int cnt = groupinfo.size();
		String st = new String("");
		st = st.concat(String.valueOf(cnt));
		int mode = info.mMode;
		// In edit mode 103 each group carries its stored id; in the other modes it carries its
		// position in the list.
		for (int i = 0 ; i < cnt; i++) {
			AllProgramsInfo.GroupInfo data = groupinfo.get(i);
			st = st.concat("#");
			if (mode == 103) {
				st = st.concat(data.mName + "|" + data.mId + "|" + "true" + "|" + String.valueOf(data.mItems));
			}
			else {
				st = st.concat(data.mName + "|" + i + "|" + "true" + "|" + String.valueOf(data.mItems));
			}
		}
		return st;
	}
	
	char[] i_str;
	char[] loadst_str;
	String dstWorkspaceArray;
	String srcWorkspaceArray;
	/**
	 * Builds one '#'-prefixed record per adapter item after the total count. Fields are split by
	 * the two-character separator. Each record holds the index, the title, the two icon names with
	 * the load state, the date, the group index, the fixed fragment, the position within the group
	 * and the new-icon flag.
	 */
	public String makeAllprogramsApplicationInfo() {
		ApplicationsAdapter adapter = mAdapter;
		int numadapter = adapter.getCount();
		int itemoffset = 0;
		int groupidx = 0;
		StringBuilder str = new StringBuilder(numadapter * 500);
		str.append(String.valueOf(numadapter));
		for ( int i = 0 ; i < numadapter; i++) {
			ApplicationInfo app = adapter.getItem(i);
			String newicontext;
			// The position within the group resets whenever the group index changes, so group
			// indexes 0,0,1 give positions 0,1,0. This assumes that items of a group are
			// contiguous.
			if (groupidx != app.groupidx) {
				groupidx = app.groupidx;
				itemoffset = 0;
			}
			i_str = String.valueOf(i).toCharArray();
			loadst_str = String.valueOf(app.iconloadstate).toCharArray();
			
			if(app.newicon)
				newicontext = "1";
			else
				newicontext = "0";

			str.append( str_sharp ).append(i_str).append(str_or).append(app.title).append( str_memmovie ).append(i_str).append(NORMAL_str).append(loadst_str).append(str_memmovie).append(i_str).append(CACHESHORTCUT_str).append(loadst_str)
			.append(str_or).append(app.date).append(str_or).append(app.groupidx).append(str_temp).append(itemoffset).append(str_or).append(newicontext);
			itemoffset ++;
		}
		return str.toString();
	}
	
	/**
	 * Sorts first with mode 101 and then with the target mode, then stores the mode and rebuilds
	 * the adapter's group info. Passing 0 keeps the current mode.
	 */
	public void changeModeAllprogrmas(int mode) {
		ApplicationsAdapter adapter = mAdapter;
		int setmode = mode;
		if (mode == 0)
			setmode = adapter.getAllprogramsInfo().mMode;
		// Adapter change notifications are turned off before the two sorts.
		adapter.setNotifyOnChange(false);
		LauncherModel.sortAllprograms(adapter, 101);
		LauncherModel.sortAllprograms(adapter, setmode);
		adapter.getAllprogramsInfo().setMode(setmode);
		adapter.setAllProgramsInfo();
	}
	/**
	 * Clears the app's new-icon mark and refreshes the engine first. The launch and click sound
	 * are posted to the UI thread.
	 */
	void launchAppAllprogrgrams(int idx) {
		ApplicationsAdapter adapter = mAdapter;
		ApplicationInfo app = adapter.getItem(idx);
		
		if (app.newicon) {
			app.newicon = false;
			notifyAllprograms();
		}
		final Intent intent = app.intent;
		mLauncher.runOnUiThread(new Runnable() {
			 public void run() {
			 		mMainView.playSoundEffectWrapper(android.view.SoundEffectConstants.CLICK);
			 		mLauncher.startActivitySafely(intent);
		     }
		});
	}	
	/**
	 * Drags a copy of the app info but clears the new-icon mark on the adapter's item. The drag
	 * layer gets the press position before the drag starts on the UI thread. The screen is then
	 * hidden.
	 */
	void dragAppAllprograms(int idx, int x, int y) {
		ApplicationsAdapter adapter = mAdapter;
		final ApplicationInfo app = new ApplicationInfo(adapter.getItem(idx));
		if (app.newicon)
			adapter.getItem(idx).newicon = false;
		mLauncher.mDragLayer.mLastMotionX = x;
		mLauncher.mDragLayer.mLastMotionY = y;
		mLauncher.runOnUiThread(new Runnable() {
			 public void run() {
				try {
					mVibrator.vibrate(VIBRATE_DURATION);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				 mLauncher.dragShortcut(mMainView.mContext, app);
		     }
		});
		hideView();
	}
	/**
	 * Stores a group change only when the group differs.
	 */
	void changeUsergroup(int idx, int groupidx) {
		Context context = mMainView.mContext;
		ApplicationsAdapter adapter = mAdapter;
		ApplicationInfo app = adapter.getItem(idx);
		if (app.usergroup != groupidx) {
			// For these three usergroup values, the app is looked up in the database by its
			// component string and updated or added. For other values it is always updated.
			if (app.usergroup == 9 ||
				app.usergroup == 8 ||
				app.usergroup == 0) {
				if (LauncherModel.containApplicationInfoInDatabase(context, app.intent.getComponent().toString()))
					LauncherModel.updateApplicationInfoToDatabase(context, app,  groupidx);
				else
					LauncherModel.addApplicationInfoToDatabase(context, app, app.intent.getComponent().toString(),  groupidx);
				app.usergroup = groupidx;
			}
			else {
				LauncherModel.updateApplicationInfoToDatabase(context, app,  groupidx);
				app.usergroup = groupidx;
			}
		}
	}
	/**
	 * Reads the background preference on first use and applies its integer value as a color index
	 * once the engine is loaded.
	 */
	public void applyBackgroundColor() {
		if (mMainView.IsEngineLoaded()) {
			        
				if (pref_background.getStringValue() == null)
					pref_background.updateValue();
				setBackgroundColor(Integer.parseInt(pref_background.getStringValue()));
		}
	}
	
	/**
	 * Applies only indexes 0 and 1; other values do nothing. The channels come from the low 24
	 * bits, so 0x00123456 gives r 0x12, g 0x34 and b 0x56, and alpha is always 255. The call is
	 * queued to the main view's event thread.
	 */
	public void setBackgroundColor(int modecount) {
		
		if (modecount >= 0 && modecount < 2 ) {
			int colorarray = backgroundcolor[modecount];
			
			final int r = (colorarray & 0x00ff0000) >> 16;
			final int g = (colorarray & 0x0000ff00) >> 8;
			final int b = (colorarray & 0x000000ff) >> 0;
			
			mMainView.queueEvent(new Runnable() { 
            	   public void run() {
            	    mMainView.mSmaxInterface.setBackgroundColor(r, g, b, 255);
            	   } });

		}
	}
	
	/**
	 * Locks the desktop, loads the content and enters the prepare state before showView runs.
	 */
	void prepareShowView() {
		mLauncher.lockDesktop();
		mMainView.loadContent(SmaxView.CONTENT_ALLPROGRAMS);
		setState(STATE_PREPARE);
		applyBackgroundColor();
	}
	
	/**
	 * Sets the foreground state on the UI thread and moves the view down by its height. It then
	 * scrolls it back to 0 over twice the view width in milliseconds, e.g. 960 ms for a width of
	 * 480.
	 */
	void showView() {
		mLauncher.runOnUiThread(new Runnable() {
			public void run() {
				mLauncher.mWorkspace.enableChildrenCacheCurrentChild(); 
				setState(STATE_FOREGROUND);
				mMainView.scrollTo(0, mMainView.getHeight());
				mMainView.mScroller.startScroll(mMainView.getScrollX(), mMainView.getHeight(), 0, -mMainView.getHeight(), Math.abs(mMainView.getWidth()) * 2);
				mMainView.invalidate();
			}
		});
	}
	
	/**
	 * Reverses showView on the UI thread according to the current state. When state is 3, a
	 * running scroll is stopped and the view is moved one width to the left. Any state above 1
	 * unloads the content. Any nonzero state unlocks a locked desktop.
	 */
	void hideView() {
		mLauncher.runOnUiThread(new Runnable() {
			public void run() {
				int state = getState();
				
				if (state == 3) {
					if (!mMainView.mScroller.isFinished())
						mMainView.mScroller.abortAnimation();
					mMainView.scrollTo(mMainView.getWidth() * -1, 0);
					mLauncher.mWorkspace.clearChildrenCache();
				}
				if (state != 0) {
					if (state > 1) {
						mMainView.unloadContent(SmaxView.CONTENT_ALLPROGRAMS);
						setState(STATE_BACKGROUND);
					}
					if (mLauncher.mWorkspace.islock())
						mLauncher.unlockDesktop();
				}
			}
		});
	}
	
	
	/**
	 * When a back-key name has been stored through HARD_KEY, the back key is consumed and reported
	 * to the engine instead of the default handling.
	 */
	@Override
	public boolean onKeyEvent(KeyEvent keyEvent) {
		boolean res = false;
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && mBackKey != null) {
			notifyKeyEvent(mBackKey);
			res = true;
		} else {
			res = super.onKeyEvent(keyEvent);
		}
		return res;
	}

	/**
	 * Sends the key name as an extended event with an empty second argument.
	 */
	private void notifyKeyEvent(String keyname) {
		String[] string = {keyname, new String("")};
		mMainView.sendExtendedEventWrapper(string, string.length);
	}

}
