/*
 * Pages installed themes or icon packs to a ViewPager, four thumbnails per page. The constructor
 * and setInfoList turn ResolveInfo entries into ThemeChangeInfo items, marking the first built-in
 * entry as system and decoding each screenshot at once, so pages only lay out ready bitmaps. Each
 * thumbnail is tagged with its item and forwards clicks, with the adapter's list type, to the
 * registered ThemeChangeClickListener.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syvalin.mxhome.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeChangeAdapter extends PagerAdapter implements View.OnClickListener, ThemeChangeClickListener {

	/**
	 * Thumbnails per page.
	 */
	private static final int DIVIDER = 4; 
	
	private List<ThemeChangeInfo> mThemeList = new ArrayList<ThemeChangeInfo>();
	private Context mContext;
	private ThemeChangeClickListener mListener;
	
	private PackageManager pm;
	private int mTag;

	/**
	 * Tries the item's named drawable in its own package, then that package's screenshot1, then
	 * this app's screenshot1; a failure such as an uninstalled package also ends at this app's
	 * image. inSampleSize 2 halves both sides, e.g. 480x800 decodes as 240x400.
	 */
	private Bitmap getResourceBitmap(ThemeChangeInfo tinfo){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 2;
        
		Bitmap bitmap;
		ResolveInfo info = tinfo.getInfo();
		String resName = tinfo.getResName();
		
		try {
			String appPackageName = info.activityInfo.packageName.toString();
			Resources res = pm.getResourcesForApplication(appPackageName);
			int resId = 0;
			if (resName != null) {
				resId = res.getIdentifier(resName,
		                "drawable", appPackageName);
			}
			// Skips the second lookup when screenshot1 was already the name tried.
			if (resId == 0 && (resName == null || !resName.equals("screenshot1")))
				resId = res.getIdentifier("screenshot1","drawable", appPackageName);
			
			if (resId == 0) {
				resId = R.drawable.screenshot1;
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
			} else
				bitmap = BitmapFactory.decodeResource(res, resId, options);
			
		} catch (Exception e) {
			e.printStackTrace();
			int resId = R.drawable.screenshot1;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		} 
		return bitmap;		
	}
	
	/**
	 * For icon packs the caller's list is changed in place before conversion.
	 */
	public ThemeChangeAdapter(Context context, List<ResolveInfo> infoList, int tag) {
		mContext = context;
		pm = mContext.getPackageManager();
		mTag = tag;
		if (ThemeChangeInfo.ICONPACK == tag) {
			addDefaultIconPack(infoList);
		}
		convertToThemeInfoList(infoList);
	}
	
	public void setClickListener(ThemeChangeClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Replaces all items and re-decodes every bitmap on the calling thread; reload follows it with
	 * notifyDataSetChanged.
	 */
	public void setInfoList(List<ResolveInfo> infoList) {
		if (ThemeChangeInfo.ICONPACK == mTag) {
			addDefaultIconPack(infoList);
		}
		convertToThemeInfoList(infoList);
	}
	
	// duplicates the built-in entry so it appears both as the system pack and as an icon pack
	private void addDefaultIconPack(List<ResolveInfo> infoList) {
		// Inserting at i shifts the original right, so the same ResolveInfo sits at i and i+1; the
		// break keeps the loop from reaching the copy.
		for (int i = 0; i < infoList.size(); i++) {
			if (infoList.get(i).activityInfo.packageName.toString().equals("com.syvalin.mxhome")) {
				infoList.add(i, infoList.get(i));
				break;
			}
		}
	}
	/**
	 * Only the first built-in entry becomes system. In the icon pack list it uses
	 * screenshot_system and its duplicate uses screenshot_iconpack; every other entry, and
	 * built-in ones in the theme list, uses screenshot1.
	 */
	private void convertToThemeInfoList(List<ResolveInfo> infoList) {
		boolean system = false;
		mThemeList.clear();

		for (int i = 0; i < infoList.size(); i ++) {
			String resName = "screenshot1";
			ThemeChangeInfo info = new ThemeChangeInfo(infoList.get(i), mTag);
			mThemeList.add(info);
			if (infoList.get(i).activityInfo.packageName.toString().equals("com.syvalin.mxhome")) {
				if (!system) {
					info.setSystem(true);
					system = true;
					if (ThemeChangeInfo.ICONPACK == mTag) {
						resName = "screenshot_system";
					}
				} else if (ThemeChangeInfo.ICONPACK == mTag) {
					resName = "screenshot_iconpack";
				}
			}
			info.setResName(resName);
			info.setBitmap(getResourceBitmap(info));
		}
	}

	@Override
	public int getCount() {
		// Pages round up: 9 items give 2 full pages plus 1, so 3; 8 items give 2; none give 0.
		return (mThemeList.size() % DIVIDER != 0) ? mThemeList.size()/DIVIDER + 1 : mThemeList.size()/DIVIDER;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		
		int listCount = mThemeList.size();	
		ThemeChangePage page = new ThemeChangePage(mContext);
		page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for(int i = 0; i < DIVIDER; i++) {
			// Page p holds items 4p to 4p+3; e.g. with 9 items page 2 gets only index 8, and the
			// loop stops at 9.
			int index = position * DIVIDER + i;
			
			if (index >= listCount) break;
			ThemeChangeInfo info = mThemeList.get(index);
				
			ThemeChangeImageView imgView = new ThemeChangeImageView(mContext);
			imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			imgView.setImageBitmap(info.getBitmap());
			imgView.setOnClickListener(this);
			// The tag carries the item to ThemeChangeActivity.setChangeClick, which ignores views
			// without it.
			imgView.setTag(info);
			imgView.setBackgroundResource(R.drawable.shortcut_selector);
			page.addView(imgView);
		}
		((ViewPager) collection).addView(page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, since instantiateItem returns the page view.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is kept; pages are rebuilt from mThemeList.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void setChangeClick(View v, int tag) {
		// Clicks are dropped until setClickListener is called.
		if (mListener != null) mListener.setChangeClick(v , tag);
	}
	
	@Override
	public void onClick(View v) {
		setChangeClick(v, mTag);
	 	
	}


}
