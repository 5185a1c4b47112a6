/*
 * Shows installed themes and icon packs, found by querying activities for two custom intent
 * actions, as two paged thumbnail grids with buttons that switch between them and a third that
 * opens a more-themes page. initData builds one ThemeChangeAdapter per list and registers a
 * package receiver; initLayout then attaches those adapters, so onCreate must call them in that
 * order. A thumbnail click reaches setChangeClick through the adapter, which records the visible
 * grid in mLastStatus and shows a detail page. Back or a REQUEST_DELETE result hides that page and
 * restores the recorded grid.
 */
package com.syvalin.mxhome.setting.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.webview.MxWebView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeChangeActivity extends Activity implements View.OnClickListener, ThemeChangeClickListener {

	private Button btnThemes;
	private Button btnIconpacks;
	private Button btnMoreTheme;
	
	private ThemeChangeAdapter adapterThemes;
	private ThemeChangeAdapter adapterIconpacks;	
	
	private ThemeChangeViewPagerLayout viewPagerThemes;
	private ThemeChangeViewPagerLayout viewPagerIconpacks;
	/**
	 * Detail page for one picked item; while it is visible both pagers are hidden.
	 */
	private ThemeChangeSelectedPage selectedPage;
	/**
	 * Intent actions whose resolving activities make up the icon pack and theme lists.
	 */
	private static final String ICONPACK = "com.syvalin.mxhome.action.ACTION_PICK_ICONPACK";
	private static final String THEME = "com.syvalin.mxhome.THEME";
    private static final String DEFAULT = "android.intent.category.DEFAULT";
	
	private ApplicationReceiver mReceiver;
	/**
	 * Grid that was visible when a detail page opened, as a TagInfo constant; it stays 0 until the
	 * first thumbnail click.
	 */
	private int mLastStatus;
	/**
	 * Request code whose result closes the detail page in onActivityResult.
	 */
	public static final int REQUEST_DELETE = 1;

	private Comparator<ResolveInfo> myComparator = null;

	
	/**
	 * Any package added, removed or changed event re-queries both lists, whether or not that
	 * package holds a theme; registered without a handler, it runs on the main thread.
	 */
	private class ApplicationReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
    		reload();
	    }
	}

	/**
	 * Tag stored on each top button so onClick can tell them apart by mStatus.
	 */
	public class TagInfo {
		public static final int TAG_THEMES = 1;
		public static final int TAG_ICONPACKS = 2;
		public static final int TAG_MORETHEMES = 3;
		
		public int mStatus;
		
		public TagInfo(int status) {
			mStatus = status;
		}
	}
	
	/**
	 * Needs initData first, since the adapters passed to setAdapter are created there. Highlights
	 * the themes button and greys the icon pack button as the starting state.
	 */
	private void initLayout() {
		btnThemes = (Button) findViewById(R.id.theme_change_btn_themes);
		btnIconpacks = (Button) findViewById(R.id.theme_change_btn_iconpack);
		btnMoreTheme = (Button) findViewById(R.id.theme_change_btn_morethemes);
		
		btnThemes.setTag(new TagInfo(TagInfo.TAG_THEMES));
		btnIconpacks.setTag(new TagInfo(TagInfo.TAG_ICONPACKS));
		btnMoreTheme.setTag(new TagInfo(TagInfo.TAG_MORETHEMES));
		
		btnThemes.setOnClickListener(this);
		btnIconpacks.setOnClickListener(this);
		btnMoreTheme.setOnClickListener(this);
		
		btnThemes.setTextColor(getResources().getColor(R.color.mx_blue_text));
		btnIconpacks.setTextColor(getResources().getColor(R.color.darker_gray));
		
		viewPagerThemes = (ThemeChangeViewPagerLayout) findViewById(R.id.theme_change_themes_viewpager);
		viewPagerThemes.setAdapter(adapterThemes);
		
		viewPagerIconpacks = (ThemeChangeViewPagerLayout) findViewById(R.id.theme_change_iconpack_viewpager);
		viewPagerIconpacks.setAdapter(adapterIconpacks);
		
		selectedPage = (ThemeChangeSelectedPage) findViewById(R.id.theme_change_seleted_layout);
	}
	
	private void initData() {
	    Intent mxThemeIntent = new Intent(THEME);
	    // Both queries need the DEFAULT category, so an activity whose filter lacks it is not
	    // listed.
	    mxThemeIntent.addCategory(DEFAULT);
	    List<ResolveInfo> mxThemeResolveList = getPackageManager()
		    .queryIntentActivities(mxThemeIntent, 0);
	    
	    // Sorted newest first before the adapter builds thumbnails, so page order follows APK
	    // modification time.
	    sort(mxThemeResolveList);
	    adapterThemes = new ThemeChangeAdapter(this, mxThemeResolveList, ThemeChangeInfo.THEME);
	    adapterThemes.setClickListener(this);

	    Intent mxIconPackIntent = new Intent(ICONPACK);
	    mxIconPackIntent.addCategory(DEFAULT);
	    
	    List<ResolveInfo> mxIconPackResolveList = getPackageManager()
		    .queryIntentActivities(mxIconPackIntent, 0);
	    sort(mxIconPackResolveList);
	    // The icon pack adapter lists the built-in entry twice; see ThemeChangeAdapter.
	    adapterIconpacks = new ThemeChangeAdapter(this, mxIconPackResolveList, ThemeChangeInfo.ICONPACK);
	    adapterIconpacks.setClickListener(this);

	    // refresh the lists whenever a package is installed, removed or changed
	    mReceiver = new ApplicationReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	    filter.addDataScheme("package");
	    // Unregistered in onDestroy. The package scheme is needed because package broadcasts carry
	    // a package: data URI.
	    registerReceiver(mReceiver, filter);
	    
	}

	/**
	 * Re-runs both queries and hands the sorted lists to the existing adapters, which rebuild
	 * their items and decode every thumbnail again; each adapter is then re-attached to its pager.
	 */
	private void reload() {
	    Intent mxThemeIntent = new Intent(THEME);
	    mxThemeIntent.addCategory(DEFAULT);
	    List<ResolveInfo> mxThemeResolveList = getPackageManager()
		    .queryIntentActivities(mxThemeIntent, 0);
	    sort(mxThemeResolveList);
		
	    adapterThemes.setInfoList(mxThemeResolveList);
	    adapterThemes.notifyDataSetChanged();
	    viewPagerThemes.setAdapter(adapterThemes);
	    
	    Intent mxIconPackIntent = new Intent(ICONPACK);
	    mxIconPackIntent.addCategory(DEFAULT);
	    List<ResolveInfo> mxIconPackResolveList = getPackageManager()
		    .queryIntentActivities(mxIconPackIntent, 0);
	    
	    sort(mxIconPackResolveList);
	    adapterIconpacks.setInfoList(mxIconPackResolveList);
	    adapterIconpacks.notifyDataSetChanged();
	    viewPagerIconpacks.setAdapter(adapterIconpacks);
	    
	}
	
	/**
	 * Reads key_theme_mid from this app's own resources; a missing string makes getIdentifier
	 * return 0 and getString throw, which opens the store search instead.
	 */
	private void moreWebView(){
		try {
			int r = getResources().getIdentifier("key_theme_mid", "string", getPackageName());
			Intent intent = new Intent(this, MxWebView.class);
			intent.putExtra("URL","http://mxhome.example/mx/app/Info.do?cmd=getUrl" );                
			intent.putExtra("MID", "mid=" + getResources().getString(r));
			startActivity(intent);			
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=MXHome"));
			startActivity(intent);
		} 
	}
	
	// newest installed packages first, by modification time of their APK
	private List<ResolveInfo> sort(List<ResolveInfo> resolveList) {
        // Sorts the list in place and returns that same list, which callers ignore. Only the sign
        // of the long difference is returned, keeping it within int range; e.g. APK times 2000 and
        // 5000 give 5000-2000 > 0, so the newer second entry sorts first. A missing APK file has
        // lastModified 0 and sorts last.
        myComparator = new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo object1, ResolveInfo object2) {
            	long date1 = new File(object1.activityInfo.applicationInfo.publicSourceDir).lastModified();
            	long date2 = new File(object2.activityInfo.applicationInfo.publicSourceDir).lastModified();
                long temp = date2 - date1;
                return (temp > 0 ? 1 : (temp < 0 ? -1 : 0));
            }
        };
        Collections.sort(resolveList, myComparator);
	    return resolveList;
	}
	
	/**
	 * Records which pager is showing before a detail page hides both; mLastStatus is left
	 * unchanged if neither is visible.
	 */
	private void saveLastStatus() {
		if (viewPagerThemes.getVisibility() == View.VISIBLE) {
			mLastStatus = TagInfo.TAG_THEMES;
		} else if (viewPagerIconpacks.getVisibility() == View.VISIBLE) {
			mLastStatus = TagInfo.TAG_ICONPACKS;
		} 
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_change_layout);

		 // The hardware acceleration flag exists only from Honeycomb on, hence the version check.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  
			}
		initData();
		initLayout();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData; without it the receiver would outlive this
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only the three top buttons use this listener, each tagged with a TagInfo in initLayout;
		// thumbnails report through setChangeClick instead.
		TagInfo info = (TagInfo) v.getTag();
		switch (info.mStatus) {
			case TagInfo.TAG_THEMES:
				viewPagerThemes.setVisibility(View.VISIBLE);
				viewPagerIconpacks.setVisibility(View.GONE);
				selectedPage.setVisibility(View.GONE);
				btnThemes.setTextColor(getResources().getColor(R.color.mx_blue_text));
				btnIconpacks.setTextColor(getResources().getColor(R.color.darker_gray));
				break;
			case TagInfo.TAG_ICONPACKS:
				viewPagerThemes.setVisibility(View.GONE);
				viewPagerIconpacks.setVisibility(View.VISIBLE);
				selectedPage.setVisibility(View.GONE);
				btnThemes.setTextColor(getResources().getColor(R.color.darker_gray));
				btnIconpacks.setTextColor(getResources().getColor(R.color.mx_blue_text));
				break;
			// Leaves the grids as they are and opens the web page or the store search.
			case TagInfo.TAG_MORETHEMES:
				moreWebView();
				break;
		}
	}
	
	@Override
	public void setChangeClick(View v, int tag) {
		// Thumbnails carry their ThemeChangeInfo as tag, and other views are ignored. The tag
		// argument is the adapter's list type, THEME or ICONPACK, passed on to the detail page.
		if (v.getTag() instanceof ThemeChangeInfo) {
			// Must run before the pagers are hidden, or no visible pager would be recorded.
			saveLastStatus();
			ThemeChangeInfo info = (ThemeChangeInfo) v.getTag();
			selectedPage.setInfo(this, info, tag);
			selectedPage.setVisibility(View.VISIBLE);
			viewPagerThemes.setVisibility(View.GONE);
			viewPagerIconpacks.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open detail page, reshows the grid recorded in mLastStatus and
			// consumes the key; with no detail page it falls through to the default handling.
			if (selectedPage.getVisibility() == View.VISIBLE) {
				selectedPage.setVisibility(View.GONE);
				if (mLastStatus == TagInfo.TAG_THEMES) {
					viewPagerThemes.setVisibility(View.VISIBLE);
				} else if (mLastStatus == TagInfo.TAG_ICONPACKS) {
					viewPagerIconpacks.setVisibility(View.VISIBLE);
				} 
			} else { 
				return super.onKeyDown(keyCode, event);
			} 		
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the detail page the same way Back does; a package removed meanwhile also reaches
		// the receiver, which reloads both lists.
		if (requestCode == REQUEST_DELETE) {
			if (selectedPage.getVisibility() == View.VISIBLE) {
				selectedPage.setVisibility(View.GONE);
				if (mLastStatus == TagInfo.TAG_THEMES) {
					viewPagerThemes.setVisibility(View.VISIBLE);
				} else if (mLastStatus == TagInfo.TAG_ICONPACKS) {
					viewPagerIconpacks.setVisibility(View.VISIBLE);
				} 
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
