/*
 * Loads a chosen icon pack and answers the launcher's theming lookups from it. setIconpack takes a
 * "package@type" string, binds mResources to that package's resources and fills the single shared
 * mIconpackInfo, using XML parsers for MX and GO packs or a string array for ADW packs. getIcon,
 * the folder, indicator, dock bar, font and wallpaper getters then all resolve drawable names from
 * mIconpackInfo against mResources and mPackageName. Icons not in the pack are loaded from the app
 * itself and given a random back and a front decoration, whose indices are stored on
 * ApplicationInfo so that later thumbnail calls draw the same decoration.
 */
package com.syvalin.mxhome.iconpack;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.CellLayout;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.UserFolderInfo;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.iconpack.xmlparser.DeskStyleXmlParser;
import com.syvalin.mxhome.iconpack.xmlparser.IconFilterXmlParser;
import com.syvalin.mxhome.iconpack.xmlparser.ThemeComponentXmlParser;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.sis.SISDecoder;
import com.syvalin.mxhome.util.MxResources;
import com.syvalin.mxhome.util.MxSharedData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconpackManager {

	static final String LOG_TAG = "MXHome";

	/**
	 * Type codes matched against the number after the last '@' in the string passed to
	 * setIconpack.
	 */
	static final public int ITEM_MXICONPACK = 0; // mxiconpack type
	static final public int ITEM_MXICONPACK_SYSTEM = 1; // mxiconpack of 'system' type
	static final public int ITEM_GOTHEME = 2; // GoLauncher Theme
	static final public int ITEM_ADWTHEME = 3; // ADW LAuncher Theme

	static final public int DEFAULT_Indicator = 2;
	static final public int DEFAULT_DockbarBg = 3;
	
	//Default Wallpaper Image	
	static final public int DEFAULT_Background = R.drawable.wallpaper_system;
	
	/**
	 * Pixel size for fallback app icons, worked out once from 84 dp on the first fallback in
	 * getIcon. It is static, so every instance shares it.
	 */
	static int mIconBigPixel = 0;	

	/**
	 * The context is held weakly, so each use goes through get().
	 */
	private WeakReference<Context> mContext;

	String mPackageName;
	Context mIconContext;
	MxResources mResources;
	/**
	 * init adds ITEM_MXICONPACK, and nothing else in this class adds to the list.
	 */
	List<Integer> mTypeList = new ArrayList<Integer>();
	/**
	 * One IconpackInfo is kept for the life of the manager, and every successful setIconpack
	 * parses into this same object.
	 */
	IconpackInfo mIconpackInfo = new IconpackInfo();
	
	/**
	 * The parsers are built on first use and re-pointed with setResource on later switches, so one
	 * instance of each serves every pack.
	 */
	IconFilterXmlParser mIconFilterParser;
	DeskStyleXmlParser mStyleParser;
	ThemeComponentXmlParser mComponentParser;
	
	public IconpackManager(Context context, String packagename) {
		init(context,packagename);
	}

	/**
	 * mContext must be set before setIconpack, because setIconpack reads it to create the package
	 * context.
	 */
	void init(Context context, String packagename) {
		mContext = new WeakReference<Context>(context);
		
		mTypeList.add(ITEM_MXICONPACK);
		
		setIconpack(packagename);
	}

	public List<Integer> getTypeList(){
		return mTypeList;
	}
	
	public String getPackage(){
		return this.mPackageName;
	}
	
	/**
	 * Parses "package@...@type": the package runs up to the first '@' and the type follows the
	 * last '@', so "com.example.pack@2" gives package "com.example.pack" and type 2. With no '@',
	 * substring throws, and a non-numeric type throws NumberFormatException. Returns false if the
	 * pack is unchanged or no resources could be opened, otherwise true.
	 */
	public boolean setIconpack(String iconpack){
		
		//get package name & type
		String packagename = iconpack.substring(0,iconpack.indexOf('@'));
		int type = Integer.valueOf(iconpack.substring(iconpack.lastIndexOf('@')+1,iconpack.length()));
		
		// A reload is skipped only when both the package and the type match the last pack loaded.
		if((this.mPackageName!=null && this.mPackageName.equals(packagename)) && mIconpackInfo.mIconpackType == type){
			//not changed
			return false;
		}
		
		Context context = mContext.get();
		
		// If the requested package is not installed, resources are taken from this launcher's own
		// package instead, and false is returned only when that fails too.
		try {
			Context iconcontext = context.createPackageContext(packagename, 0);
			mResources = new MxResources(iconcontext.getResources());
		} catch (PackageManager.NameNotFoundException e) {
			
			try {
				Context iconcontext = context.createPackageContext("com.syvalin.mxhome", 0);
				mResources = new MxResources(iconcontext.getResources());
			} catch (PackageManager.NameNotFoundException ee) {
				return false;
			}
		}

		// MX and GO packs read appfilter, app_func_theme and desk XML from the root. The system
		// type reads the same files under "system/".
		switch(type){
		case ITEM_MXICONPACK :
		case ITEM_GOTHEME :
				//icon filter xml parsing
				if(mIconFilterParser == null){
					mIconFilterParser = new IconFilterXmlParser("appfilter.xml",mResources.getResources());
				}else{
					mIconFilterParser.setResource("appfilter.xml", mResources.getResources());
				}
				mIconFilterParser.parse(mIconpackInfo);
				
				//component xml parsing
				if(mComponentParser == null){
					mComponentParser = new ThemeComponentXmlParser("app_func_theme.xml",mResources.getResources());
				}else{
					mComponentParser.setResource("app_func_theme.xml", mResources.getResources());
				}
				mComponentParser.parse(mIconpackInfo);
				
				//style xml parsing				
				if(mStyleParser == null){
					mStyleParser = new DeskStyleXmlParser("desk.xml",mResources.getResources());
				}else{
					mStyleParser.setResource("desk.xml", mResources.getResources());
				}
				mStyleParser.parse(mIconpackInfo);
				
				// The all-apps and no-action entries are added to the icon map under their
				// activity names, so getDrawable finds them the same way it finds app entries.
				if(mIconpackInfo.mIconMap!=null){
					if(mIconpackInfo.mActionAllapp!=null){
						mIconpackInfo.mIconMap.put(mIconpackInfo.mActionAllapp.getActivityName().toString(), mIconpackInfo.mActionAllapp);
					}					
					if(mIconpackInfo.mActionNoaction!=null){
						mIconpackInfo.mIconMap.put(mIconpackInfo.mActionNoaction.getActivityName().toString(), mIconpackInfo.mActionNoaction);
					}
				}
				break;
				
		case ITEM_MXICONPACK_SYSTEM :
			//icon filter xml parsing
			if(mIconFilterParser == null){
				mIconFilterParser = new IconFilterXmlParser("system/appfilter.xml",mResources.getResources());
			}else{
				mIconFilterParser.setResource("system/appfilter.xml", mResources.getResources());
			}
			mIconFilterParser.parse(mIconpackInfo);
			
			//component xml parsing
			if(mComponentParser == null){
				mComponentParser = new ThemeComponentXmlParser("system/app_func_theme.xml",mResources.getResources());
			}else{
				mComponentParser.setResource("system/app_func_theme.xml", mResources.getResources());
			}
			mComponentParser.parse(mIconpackInfo);
		
			//style xml parsing
			if(mStyleParser == null){
				mStyleParser = new DeskStyleXmlParser("system/desk.xml",mResources.getResources());
			}else{
				mStyleParser.setResource("system/desk.xml", mResources.getResources());
			}
			mStyleParser.parse(mIconpackInfo);

			if(mIconpackInfo.mIconMap!=null){
				
				if(mIconpackInfo.mActionAllapp!=null){
					mIconpackInfo.mIconMap.put(mIconpackInfo.mActionAllapp.getActivityName().toString(), mIconpackInfo.mActionAllapp);
				}
				
				if(mIconpackInfo.mActionNoaction!=null){
					mIconpackInfo.mIconMap.put(mIconpackInfo.mActionNoaction.getActivityName().toString(), mIconpackInfo.mActionNoaction);
				}
			}
			
			break;
		// ADW packs list drawable names in a string array named "icon_pack". A name containing '_'
		// becomes an activity key with each '_' replaced by '.', so "com_example_main" maps to key
		// "com.example.main" with the drawable name kept unchanged. Names without '_' are skipped.
		case ITEM_ADWTHEME :
				HashMap<String, IconFilterInfo> iconlist =
					new HashMap<String, IconFilterInfo>();
				
				// getIdentifier returns 0 when the array is missing, and in that case no ADW map
				// is built.
				int rid = mResources.getIdentifier("icon_pack", "array", packagename);
				if (rid!=0) {
					String[] list = mResources.getStringArray(rid);
					for(String drawablename : list) {
						
						String activityname = null;
						if(drawablename.indexOf('_')!=-1) {
							activityname = drawablename.replace('_','.');
							sLog.i(LOG_TAG," activityname : "+activityname);
						}
						
						if(activityname!=null) {
							sLog.i(LOG_TAG," activityname : "+activityname+" drawablename : "+drawablename);
							IconFilterInfo currentinfo = new IconFilterInfo(activityname, drawablename);
							iconlist.put(currentinfo.getActivityName().toString(), currentinfo);
						}
						
						mIconpackInfo.mIconMap = iconlist;
					}
				}
				
				break;
			default :
				break;
		}

		// Package and type are recorded only after loading, so the unchanged check at the top
		// compares against the last pack actually parsed.
		mPackageName = packagename;
		mIconpackInfo.mIconpackType = type;
		return true;
	}
	
	/**
	 * Finds the pack entry for a key in three steps. First it tries the part of the key between a
	 * fixed marker and the first '/'. Next it tries the whole key. Last it makes an entry whose
	 * drawable name is the key with every '.' turned into '_', so "com.a.Main" looks up
	 * "com_a_Main". Returns null when there is no map or nothing resolves.
	 */
	private Drawable getDrawable(String key, ApplicationInfo appInfo) {
		Drawable drawable = null;
		
		if (this.mIconpackInfo.mIconMap == null) {
			return drawable;
		} else {
	
			IconFilterInfo currentinfo = null;
			
			boolean is_sis = false;
			
			
			if (is_sis == false) {
				try {
					// If the marker is absent, index 1 does not exist and the exception is
					// swallowed, leaving the whole-key lookup to run.
					String activityName = key.split("₩₩{")[1];
					activityName = activityName.split("/")[0];
					currentinfo = this.mIconpackInfo.mIconMap.get(activityName);
				} catch (Exception e) {
				}
			}

			if (currentinfo == null)
				currentinfo = this.mIconpackInfo.mIconMap.get(key);

			if (currentinfo == null) {
				String activityName = key.replace(".", "_");
				currentinfo = new IconFilterInfo(key, activityName);
			}

			if (currentinfo != null) {
				// A drawable resource, or a raw resource decoded by SISDecoder.
				if (currentinfo.getType() == IconFilterInfo.TYPE_DRAWABLE) {
					
					String img_name = null;
					// An icon size above 72 always uses the full drawable name. Otherwise the
					// small name is used when the entry has one, so a size of 72 with a small name
					// picks the small drawable.
					if(MxSharedData.getIconSize() > 72)
						img_name = currentinfo.getDrawableName().toString();
					else if (currentinfo.getSmallDrawableName() != null)
						img_name = currentinfo.getSmallDrawableName().toString();
					else
						img_name = currentinfo.getDrawableName().toString();

					// getIdentifier yields 0 for a missing name, which the resid > 0 check turns
					// into a null drawable.
					int resid = mResources.getIdentifier(img_name, "drawable", this.mPackageName);
					if (resid > 0)
						drawable = mResources.getDrawable(resid);
				} else if (currentinfo.getType() == IconFilterInfo.TYPE_SIS) {
					
					//only sis icon
					if (appInfo == null)
						return drawable;
					
					//sis type is always one
					int resid = mResources.getIdentifier(currentinfo.getDrawableName().toString(),"raw",this.mPackageName);
					if (resid > 0) {
						InputStream is = mResources.openRawResource(resid);
						try {
							// available() is taken as the whole resource length. The raw bytes are
							// decoded to their first frame and also kept on appInfo together with
							// the sisIcon flag.
							byte[] src = new byte[is.available()];
							is.read(src);
							
							drawable = SISDecoder.firstFrameDecoding(src, mContext.get());
							
							appInfo.sis = src;
							appInfo.sisIcon = true;
							
						} catch (Exception e) {
							e.printStackTrace();
							drawable = null;
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
			}

			
			
		}

		return drawable;
		}
	}

	/**
	 * Picks a random index into the back list, or -1 if there are none. With 3 backs, slice is
	 * 0.333, and rand 0.5 gives 0.5 / 0.333 = 1.5, so index 1.
	 */
	private int generateIconBackId() {
		if (this.mIconpackInfo.mIconBacks == null
				|| this.mIconpackInfo.mIconBacks.size() == 0)
			return -1;

		float slice = 1.0f / (float) this.mIconpackInfo.mIconBacks.size();
		float rand = (float) Math.random();
		return (int) (rand/slice);
	}

	/**
	 * -1 means no decoration. It is what getIcon stores on ApplicationInfo for icons the pack
	 * supplies.
	 */
	private Drawable getIconBack(int idx) {
		
		if (idx == -1 || this.mIconpackInfo.mIconBacks == null
				|| this.mIconpackInfo.mIconBacks.size() == 0)
			return null;

		List<CharSequence> iconbacks = this.mIconpackInfo.mIconBacks;
		CharSequence drawablename = iconbacks.get(idx);

		Drawable drawable = null;
		if (drawablename != null) {
			int resid = mResources.getIdentifier(drawablename.toString(),
					"drawable", this.mPackageName);
			if (resid > 0)
				drawable = mResources.getDrawable(resid);
		}
		
		return drawable;
	}
	
	

	/**
	 * The front decoration is a single name, so its id is only 0 when one is set, or -1 when it is
	 * not.
	 */
	private int generateIconFrontId() {
		return this.mIconpackInfo.mIconFront == null ? -1 : 0;
	}

	private Drawable getIconFront(int idx) {
		
		if (idx == -1 || this.mIconpackInfo.mIconFront == null)
			return null;

		CharSequence drawablename = this.mIconpackInfo.mIconFront;

		Drawable drawable = null;
		if (drawablename != null) {
			int resid = mResources.getIdentifier(drawablename.toString(),
					"drawable", this.mPackageName);
			if (resid > 0)
				drawable = mResources.getDrawable(resid);
		}
		return drawable;
	}

	private float getScaleFactor() {
		return this.mIconpackInfo.mScaleFactor;
	}

	private float getXpos() {
		return this.mIconpackInfo.mXpos;
	}

	private float getYpos() {
		return this.mIconpackInfo.mYpos;
	}
	
	/**
	 * Returns null when the pack names no folder back or the name has no drawable resource. The
	 * open and close getters below follow the same pattern.
	 */
	public Drawable getUserFolderIconBack() {
		if (this.mIconpackInfo.mFolderBack == null)
			return null;

		CharSequence drawablename = this.mIconpackInfo.mFolderBack;

		Drawable drawable = null;
		if (drawablename != null) {
			int resid = mResources.getIdentifier(drawablename.toString(),
					"drawable", this.mPackageName);
			if (resid > 0)
				drawable = mResources.getDrawable(resid);
		}

		return drawable;
	}
	
	public Drawable getUserFolderIconOpen() {
		if (this.mIconpackInfo.mFolderOpen == null)
			return null;

		CharSequence drawablename = this.mIconpackInfo.mFolderOpen;

		Drawable drawable = null;
		if (drawablename != null) {
			int resid = mResources.getIdentifier(drawablename.toString(),
					"drawable", this.mPackageName);
			if (resid > 0)
				drawable = mResources.getDrawable(resid);
		}

		return drawable;
	}

	public Drawable getUserFolderIconClose() {
		if (this.mIconpackInfo.mFolderClose == null)
			return null;

		CharSequence drawablename = this.mIconpackInfo.mFolderClose;

		Drawable drawable = null;
		if (drawablename != null) {
			int resid = mResources.getIdentifier(drawablename.toString(),
					"drawable", this.mPackageName);
			if (resid > 0)
				drawable = mResources.getDrawable(resid);
		}

		return drawable;
	}
	
	/**
	 * Returns a resource id in the pack, or 0 when none is named or found. setWallpaper treats 0
	 * as no pack wallpaper.
	 */
	private int getWallpaperImage() {
		if (this.mIconpackInfo.mWallpaperImage == null)
			return 0;

		CharSequence drawablename = this.mIconpackInfo.mWallpaperImage;
		int resid = 0;
		if (drawablename != null) {
			resid = mResources.getIdentifier(drawablename.toString(), "drawable", this.mPackageName);
		}
		
		return resid;
	}
	
	/**
	 * Returns [default indicator, indicator for position]. A position past the end of the list
	 * uses index 0, so with 3 indicators, position 5 uses index 0. Returns null when neither name
	 * resolves, or when either setting is missing.
	 */
	public Drawable[] getIndicator(int position) {
		if (this.mIconpackInfo.mIndicatorDefault == null
				|| this.mIconpackInfo.mIndicators == null)
			return null;

		Drawable[] drawable = new Drawable[2];
		CharSequence defaultIndicator = this.mIconpackInfo.mIndicatorDefault;
		CharSequence currentindicator = this.mIconpackInfo.mIndicators
				.get(position >= mIconpackInfo.mIndicators.size() ? 0 : position);

		int defaultindicatorid = mResources.getIdentifier(
				defaultIndicator.toString(), "drawable",
				this.mPackageName);
		int currentindicatorid = mResources.getIdentifier(
				currentindicator.toString(), "drawable",
				this.mPackageName);

		if (defaultindicatorid > 0)
			drawable[0] = mResources.getDrawable(defaultindicatorid);
		if (currentindicatorid > 0)
			drawable[1] = mResources.getDrawable(currentindicatorid);

		if (drawable[0] == null && drawable[1] == null)
			return null;

		return drawable;
	}

	public boolean IsIndicator() {
		if (this.mIconpackInfo.mIndicatorDefault == null
				|| this.mIconpackInfo.mIndicators == null)
			return false;
		return true;
	}
	
	public boolean IsIndicatorPageType() {
		return this.mIconpackInfo.mIndicator_isPageType;
	}

	/**
	 * Returns null unless both width and height are non-zero.
	 */
	public int[] getIndicatorSize() {

		int[] size = null;
		if (this.mIconpackInfo.mIndicatorWidth != 0
				&& this.mIconpackInfo.mIndicatorHeight != 0) {
			size = new int[2];
			size[0] = this.mIconpackInfo.mIndicatorWidth;
			size[1] = this.mIconpackInfo.mIndicatorHeight;
		}
		return size;
	}
	
	public int getFontBackColor(){
		return this.mIconpackInfo.mFontBackColor;
	}
	
	public int getFontColor(){
		return this.mIconpackInfo.mFontColor;
	}
	
	/**
	 * Draws a new random back on every call. The overloads that take an ApplicationInfo reuse the
	 * indices that getIcon stored instead. The pack's scale and offsets apply only when there is a
	 * back or front to frame the icon; otherwise the icon uses scale 1 at offset 0, 0.
	 */
	public Drawable createIconThumbnail(Drawable icon, Context context) {
		boolean applyscale = true;

		Drawable iconfront = getIconFront(generateIconFrontId());
		Drawable iconback = getIconBack(generateIconBackId());
		
		if (iconback == null && iconfront == null)
			applyscale = false;

		float scale = applyscale ? getScaleFactor() : 1;
		float x_pos = applyscale ? getXpos() : 0;
		float y_pos = applyscale ? getYpos() : 0;

		return IconpackUtility.createIconThumbnail(icon, context, scale, x_pos, y_pos, iconfront, iconback);
		
	}

	public Drawable createIconThumbnail(Drawable icon, Context context, ApplicationInfo info) {
		boolean applyscale = true;

		Drawable iconfront = getIconFront(info.iconfront);
		Drawable iconback = getIconBack(info.iconback);
		
		if (iconback == null && iconfront == null)
			applyscale = false;

		float scale = applyscale ? getScaleFactor() : 1;
		float x_pos = applyscale ? getXpos() : 0;
		float y_pos = applyscale ? getYpos() : 0;

		return IconpackUtility.createIconThumbnail(icon, context, scale, x_pos, y_pos, iconfront, iconback);
	}
	
	
	public Bitmap createIconThumbnail(Bitmap icon, Context context, ApplicationInfo info) {
		boolean applyscale = true;

		Drawable iconfront = getIconFront(info.iconfront);
		Drawable iconback = getIconBack(info.iconback);
		
		if (iconback == null && iconfront == null)
			applyscale = false;

		float scale = applyscale ? getScaleFactor() : 1;
		float x_pos = applyscale ? getXpos() : 0;
		float y_pos = applyscale ? getYpos() : 0;

		return IconpackUtility.createBitmapThumbnail(icon, context, scale, x_pos, y_pos, iconfront, iconback);
	}

	/**
	 * Folder thumbnails never use the pack's scale or offsets. They use scale 1, or the folder's
	 * cell spans when isScale is set.
	 */
	public Drawable createUserFolderIconThumbnailClose(Drawable icon, Context context,
			UserFolderInfo info, boolean isScale, CellLayout cellLayout) {
		Drawable folderback = getUserFolderIconBack();
		Drawable folderfront = getUserFolderIconClose();

		if (!isScale) {
			return IconpackUtility.createIconThumbnail(icon, context, 1,
					0, 0, folderfront, folderback);
		} else {
			return IconpackUtility.createIconThumbnail(icon, context, 1 * info.spanX,
					1 * info.spanY, 0, 0, folderfront, folderback, cellLayout);
		}
	}
	
	public Drawable createUserFolderIconThumbnailOpen(Drawable icon, Context context,
			UserFolderInfo info, boolean isScale, CellLayout cellLayout) {
		Drawable folderback = getUserFolderIconBack();
		Drawable folderfront = getUserFolderIconOpen();

		if (!isScale) {
			return IconpackUtility.createIconThumbnail(icon, context, 1,
					0, 0, folderfront, folderback);
		} else {
			return IconpackUtility.createIconThumbnail(icon, context, 1 * info.spanX,
					1 * info.spanY, 0, 0, folderfront, folderback, cellLayout);
		}
	}
	
	
	/**
	 * The scale here comes from the cell spans rather than the pack's scale factor, while the
	 * offsets still apply only when a decoration exists.
	 */
	public Drawable createIconThumbnail(Drawable icon, Context context,
			int spanX, int spanY, ApplicationInfo info, CellLayout cellLayout) {
		boolean applyscale = true;

		Drawable iconfront = getIconFront(info.iconfront);
		Drawable iconback = getIconBack(info.iconback);

		if (iconback == null && iconfront == null)
			applyscale = false;

		float scaleX =  1 * spanX; 
		float scaleY =  1 * spanY; 
		float x_pos = applyscale ? getXpos() : 0;
		float y_pos = applyscale ? getYpos() : 0;

		return IconpackUtility.createIconThumbnail(icon, context, scaleX, scaleY, x_pos, y_pos, iconfront, iconback, cellLayout);
	}

	
	public Drawable getIcon(PackageManager packageManager,
			ActivityInfo activityInfo, ApplicationInfo info) {
		return getIcon(packageManager,activityInfo,info,false);
	}

	/**
	 * ADW packs are keyed by the lowercased class name, so "com.example.Main" becomes
	 * "com.example.main". Other pack types use ComponentName.toString(). On a pack hit, any
	 * decoration indices on info are cleared. On a miss, the app's own icon is loaded and new
	 * decoration indices are picked.
	 */
	public Drawable getIcon(PackageManager packageManager,
			ActivityInfo activityInfo, ApplicationInfo info, boolean checkhasicon) {
		String key = null;
		Drawable icon = null;

		ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
				
		key = (mIconpackInfo.mIconpackType == ITEM_ADWTHEME) ?
				component.getClassName().toLowerCase() : component.toString();

		icon = getDrawable(key,info);
		
		if (icon == null) {

			try {
				MxResources tempResource = new MxResources(packageManager
						.getResourcesForApplication(activityInfo.applicationInfo));
				int rid = activityInfo.getIconResource();
            
				// The dp-to-px conversion runs once. After that, the static field is reused for
				// every fallback icon.
				if(mIconBigPixel==0) {
					mIconBigPixel = 84;
					mIconBigPixel = Utilities.diptopx(mIconBigPixel, mContext.get());
				}
            
				// The app icon is decoded down to about mIconBigPixel square. A null bitmap leaves
				// icon null for the default step below.
				Bitmap bitmap = Utilities.decodeSampledBitmapFromResource(tempResource.getResources(), rid, mIconBigPixel, mIconBigPixel);	                                  
                if(bitmap!=null)
                    icon = new BitmapDrawable(tempResource.getResources(),bitmap);

			} catch (Exception e) {
				// If resource loading throws, the icon comes from the platform's own loadIcon
				// instead.
				icon = activityInfo.loadIcon(packageManager);
			} finally {

				// Last resort is the default launcher icon, taken by name from the pack's resources
				// and otherwise from this app's resources.
				if (icon == null) {
					// getIdentifier returns 0 when the pack has no such drawable, and
					// getDrawable(0) then throws NotFoundException, which switches to this
					// launcher's bundled icon.
					try {
						icon = mResources.getDrawable(mResources.getIdentifier(
								"ic_launcher_application", "drawable", mPackageName));
					} catch (Resources.NotFoundException e) {
						icon = mContext
								.get()
								.getResources()
								.getDrawable(
										R.drawable.ic_launcher_application);
					}
				}
			}

			//pick icon back/front decorations
			if(info!=null){			
				// Only icons the pack did not supply get a back and front, so apps without a
				// themed icon still match the pack's look.
				info.iconback = generateIconBackId();
				info.iconfront = generateIconFrontId();
			}
		} else if (info != null) {
			// The pack's own icon: no back or front, whatever another pack chose before.
			info.iconback = -1;
			info.iconfront = -1;
		}
		
		return icon;
	}

	/**
	 * The key is the intent's URI form, which getDrawable searches after the marker, then as a
	 * whole, then by its underscore form.
	 */
	public Drawable getIcon(Intent intent) {
		String key = null;
		Drawable icon = null;

		key = intent.toUri(0);
		icon = getDrawable(key, null);

		return icon;
	}

	/**
	 * A composite of the folder's app icons is built only when the pack defines a folder back.
	 * Otherwise info.icons is set to null.
	 */
	public void getUserFolderIcon(Context context, UserFolderInfo info) {
		Drawable backicon = getUserFolderIconBack();
		Drawable folderIcon = null;
		if (backicon != null) {
			ArrayList<Drawable> icons = new ArrayList<Drawable>();

			ArrayList<ApplicationInfo> applist = info.contents.getItems(false);
			for (ApplicationInfo appinfo : applist)
				icons.add(appinfo.icon);

			folderIcon = IconpackUtility.createMultipleThumbnail(context, icons);
		}

		info.icons = folderIcon;
	}
	
	/**
	 * Returns null when no name is set, the resource is missing, or loading it throws.
	 */
	public Drawable getDockbarBackground(){
		Drawable dockbar_background = null;
		CharSequence drawableName = this.mIconpackInfo.dockbarbackground;
		if(drawableName != null){			
			int resid = mResources.getIdentifier(drawableName.toString(),
					"drawable", this.mPackageName);
			if(resid!=0){
				try{
					dockbar_background = mResources.getDrawable(resid);
				} catch (Exception e){
					dockbar_background = null;
				}
			}
		}
		return dockbar_background;
	}
	
	
	/**
	 * Sets the pack's wallpaper through a context for the pack's package, so the resource id from
	 * getWallpaperImage is read from the pack's own resources. If there is no wallpaper, the
	 * package is missing or setResource fails, the bundled system wallpaper is set instead.
	 */
	public void setWallpaper(){
		
		int resource = getWallpaperImage();
		if(resource!=0){
			Context iconpackContext = null;
			try {
				iconpackContext = mContext.get().createPackageContext(this.mPackageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				iconpackContext = null;
			}
			
			if(iconpackContext != null){
				WallpaperManager wpm = (WallpaperManager) iconpackContext.getSystemService(Context.WALLPAPER_SERVICE);
				try {
					wpm.setResource(resource);
					// Returning here skips the default reset below.
					return;
				} catch (IOException e) {

				}
			}
		}
		
		//reset to the default wallpaper
		WallpaperManager wallpaperManager = (WallpaperManager)mContext.get().getSystemService(Context.WALLPAPER_SERVICE);
		try {

			wallpaperManager.setResource(R.drawable.wallpaper_system);
		} catch (IOException e) {
			sLog.e(LOG_TAG,"wall paper change failed");
		}
	}
	


}
