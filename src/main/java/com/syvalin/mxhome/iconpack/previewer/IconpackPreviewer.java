/*
 * Lets the user pick one icon from an installed icon pack and hands it back to the calling
 * activity as PNG bytes. onCreate reads the pack's package name from the "packagename" extra and
 * loads that package's resources. It parses drawable.xml into a list of icons, drops entries whose
 * resource cannot be found, and pages the rest through a ViewPager whose adapter lays them out in
 * screen-sized grids. The pack's desk.xml wallpaper, or else the system wallpaper, is shown behind
 * the grid. The adapter decodes icons lazily and caches them on each IconInfo; onClick and
 * onDestroy then read those cached drawables.
 */
package com.syvalin.mxhome.iconpack.previewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvalin.mxhome.FastBitmapDrawable;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.iconpack.IconInfo;
import com.syvalin.mxhome.iconpack.IconpackInfo;
import com.syvalin.mxhome.iconpack.xmlparser.DeskStyleXmlParser;
import com.syvalin.mxhome.iconpack.xmlparser.IconXmlParser;
import com.syvalin.mxhome.sis.SISDecoder;
import com.syvalin.mxhome.util.MxResources;
import com.syvalin.mxhome.util.MxSharedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IconpackPreviewer extends Activity implements View.OnClickListener{
	static final String LOG_TAG = "MXHome";
	
	/**
	 * Set in onCreate on both the parsed and the empty-list path; onDestroy reads its list.
	 */
	PreviewPagerAdapater mAdapter;
	ViewPager mPager;
	
	/**
	 * Stays null unless the launching intent carries the extra; the adapter's resource lookups
	 * also use it.
	 */
	String mPackageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iconpack_previewer);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra != null) {
			if (extra.getString("packagename") != null) {
				mPackageName = extra.getString("packagename");
			}
		}
		
		MxResources mr = null;
		if (mPackageName != null) {
			try {
				// On NameNotFoundException mr stays null, which ends the activity just below.
				mr = new MxResources(getPackageManager().getResourcesForApplication(mPackageName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// With no package name, or a pack that is not installed, there are no icons to pick.
		if (mr == null) {
			finish();
			return;
		}
		IconXmlParser iconparser = new IconXmlParser("drawable.xml",mr.getResources());
		ArrayList<IconInfo> iconlist = (ArrayList<IconInfo>) iconparser.parse();
		
		if (iconlist != null) {
			// drop icons whose resource is missing so the grid has no gaps
			ArrayList<IconInfo> removelist = new ArrayList<IconInfo>();
			for (IconInfo i : iconlist) {
				// SIS icons live as raw resources and all others as drawables; getIdentifier
				// returns 0 when the name is not found in that type.
				String type = (i.getType() == IconInfo.TYPE_SIS ? "raw" : "drawable");
				int resid = mr.getIdentifier(i.getDrawableName().toString(), type, mPackageName);
				if (resid == 0) {
					removelist.add(i);
				}
			}
			
			// Removal runs as a second pass because removing inside the for-each above would throw
			// ConcurrentModificationException.
			for (IconInfo i :removelist) {
				iconlist.remove(i);
			}
			
			mAdapter = new PreviewPagerAdapater(this, iconlist,mPackageName);
			mPager.setAdapter(mAdapter);
		} else {
			Toast.makeText(this, "\uc544\uc774\ucf58\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			// An empty list still yields one page: the adapter computes 0 / capacity + 1 = 1.
			List<IconInfo> list = new java.util.ArrayList<IconInfo>();
			mAdapter = new PreviewPagerAdapater(this, list,mPackageName);
			mPager.setAdapter(mAdapter);
		}
		
		//setting wallpaper from desk.xml
		ImageView v = (ImageView) findViewById(R.id.wallpaper);
		// Only mWallpaperImage is read from the parsed IconpackInfo here.
		DeskStyleXmlParser dp = new DeskStyleXmlParser("desk.xml", mr.getResources());
		IconpackInfo ii = new IconpackInfo();
		dp.parse(ii);
		int resid = 0;
		Drawable wallpaper = null;
		if (ii.mWallpaperImage != null) {
			resid = mr.getIdentifier(ii.mWallpaperImage.toString(), "drawable", mPackageName);
			if (resid > 0)
				wallpaper = mr.getDrawable(resid);
		}
		
		// Used when desk.xml names no wallpaper or the named drawable is not in the pack.
		if (wallpaper == null)
			wallpaper = ((WallpaperManager)this.getSystemService(Context.WALLPAPER_SERVICE)).getDrawable();
		
		v.setImageDrawable(wallpaper);
		
		// MATRIX draws the wallpaper through the view's image matrix instead of fitting it to the
		// view.
		v.setScaleType(ImageView.ScaleType.MATRIX);
		
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	getWindow().setFormat(PixelFormat.RGB_565);            
        }
	}
	
	
	@Override
	public void onClick(View v) {
		// getView stores the icon's IconInfo as the tag of every icon view.
		IconInfo ii = (IconInfo )v.getTag();
		String drawableName = ii.getDrawableName().toString();
		String packname = mPackageName;
		Bundle myExtras = getIntent().getExtras();
		// Without extras on the launching intent, a click returns no result and the activity stays
		// open.
		if (myExtras != null) {
			Bundle b = new Bundle();
			if (ii.getType() == IconInfo.TYPE_DRAWABLE) {
				// Drawable icons are read as BitmapDrawable and re-encoded as PNG; the quality
				// value of 100 has no effect for PNG.
				Bitmap bitmap = ((BitmapDrawable)ii.getIcon()).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				b.putByteArray("data", byteArray);
			} else if (ii.getType() == IconInfo.TYPE_SIS) {
				Resources r = null;
				try {
					r = getPackageManager().getResourcesForApplication(packname);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				byte[]shitty =null;
				int resid = r.getIdentifier(ii.getDrawableName().toString(), "raw", mPackageName);
				// If the raw resource is gone, nothing is put in the bundle and the caller still
				// gets RESULT_OK with empty extras.
				// An icon whose first frame failed to decode has no picture to send.
				if (resid > 0 && ii.getIcon() != null) {
					InputStream is = r.openRawResource(resid);
					try {
						int iAvail =is.available();
						shitty = new byte[iAvail];
						is.read(shitty);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// For SIS icons the cached drawable is the first frame that getView got from
					// SISDecoder.
					Bitmap bitmap = ((FastBitmapDrawable)ii.getIcon()).getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					
					// The caller receives the first frame as a PNG under "data" and the raw SIS
					// file under "sis".
					b.putByteArray("data", byteArray);
					b.putByteArray("sis", shitty);
				}
			}
			
			// The result intent carries the action "inline-data" and the bundle as its extras.
			setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtras(b));
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
    	overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
	    // Detach the icon drawables from their views
	    List<IconInfo> list = mAdapter.mList;
	    int count = list.size();
	    for(int n=0; n<count; n++) {
			IconInfo ii = list.get(n);
			if (ii.getIcon() != null)
				ii.getIcon().setCallback(null);
	    }
	}

    /**
     * Sizes the icon grid from the screen and icon size, then serves one PageLayout per page from
     * a slice of the icon list.
     */
    public class PreviewPagerAdapater extends PagerAdapter{
    	Context mContext;
    	List<IconInfo> mList;
    	LayoutInflater mLayoutInflater;
    	
    	/**
    	 * mPages is the number of pages and mCountCapacity the number of icons each page holds.
    	 */
    	int mPages;
    	int mCountCapacity;
    	
    	/**
    	 * Cell counts along the short and the long screen edge, whatever the orientation.
    	 */
    	int mShortCells;
    	int mLongCells;
    	
    	int mCellWidth;
    	int mCellHeight;
		
		boolean mIsPortrait;

    	/**
    	 * The pack's resources, used by getView to load icons the first time they are shown.
    	 */
    	MxResources mResources;
    	
    	public PreviewPagerAdapater(Context context, List<IconInfo> list,String packagename) {
    		mContext = context;
    		
    		mResources = null;
			try {
				mResources = new MxResources(context.getPackageManager().getResourcesForApplication(packagename));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			mLayoutInflater = LayoutInflater.from(context);
			mList = list;
			
			int iOff = 0;
			// getWindow and getWindowManager come from the enclosing activity.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			boolean bFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			
			// Outside fullscreen, the status bar height is subtracted from the height given to the
			// grid.
			if (! bFullscreen) {
				int result = 0;
				result = Utilities.getStatusBarHeight(25,mContext);
				iOff = result;
			}
			
			Display display = getWindowManager().getDefaultDisplay();
			
			// A square display counts as landscape.
			mIsPortrait = (display.getWidth() < display.getHeight()) ? true : false;
			
			int iTemp = Utilities.diptopx(10, context);// padding around each icon
			int widgetSize = MxSharedData.getIconSize();

			mCellWidth = widgetSize + iTemp;
			mCellHeight = widgetSize + iTemp;
			// The code treats index 0 as the count along the display width and index 1 as the
			// count along the height, so the swap below keeps mShortCells on the short edge.
			int border[] = PageLayout.getCapacity(context, display.getWidth(), display.getHeight()-iOff, mCellWidth, mCellHeight);
			if (mIsPortrait) {
				mShortCells = border[0];
				mLongCells = border[1];
			} else {
				mShortCells = border[1];
				mLongCells = border[0];
			}
			
			mCountCapacity = mShortCells * mLongCells;
			
			// Page count is (n - 1) / capacity + 1, which rounds up: with capacity 20, 40 icons
			// give 39 / 20 + 1 = 2 pages and 41 give 40 / 20 + 1 = 3.
			int listsize = mList.size();
			if (mList.size() != 0)
				listsize = mList.size()-1;
			int pages = listsize / mCountCapacity;
			pages++;
			mPages = pages;
    	}
    	
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((ViewGroup)object);
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mPages;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PageLayout newView = (PageLayout) mLayoutInflater.inflate(R.layout.iconpack_page, (ViewGroup)container, false);
			newView.setAttribute(mShortCells, mLongCells, mCellWidth, mCellHeight);
			// The page shows list indexes from position * capacity up to the next page's start,
			// clipped to the list size.
			int startpos = position * mCountCapacity;
			int endpos = mCountCapacity * (position+1);
			if (endpos > mList.size())
				endpos = mList.size();
			
			List<IconInfo> list = mList;
			for (int i=startpos; i<endpos; i++) {
				IconInfo ii = list.get(i);
				View child =getView(ii);
				newView.addView(child);
				PageLayout.LayoutParams lp = (PageLayout.LayoutParams) child.getLayoutParams();
				// Cells are derived from the global index: with 4 short cells and 5 long cells in
				// portrait, i = 23 on page 1 gives cellX 23 % 4 = 3 and cellY (23 / 4) % 5 = 0.
				if (mIsPortrait) {
					int curX = i % mShortCells;
					int curY = (i / mShortCells) % mLongCells;
					lp.cellX = curX;
					lp.cellY = curY;
				} else {
					// In landscape the rows run along the long edge, so mLongCells is the column
					// count.
					int curX = i % mLongCells;
					int curY = (i / mLongCells) % mShortCells;
					lp.cellX = curX;
					lp.cellY = curY;
				}
			}
	        ((ViewPager) container).addView(newView, 0);
	        // The page view's tag records its position.
	        newView.setTag(position);
	        return newView;
		}
		
		public View getView(IconInfo ii) {
			ItemView iconview = new ItemView(mContext);
				iconview.setScaleType(ImageView.ScaleType.CENTER);
				iconview.setTag(ii);
			
			// Icons are decoded once and kept on the IconInfo, so later pages and onClick reuse
			// them.
			if (ii.getIcon() == null) {
				if (ii.getType() == IconInfo.TYPE_DRAWABLE) {
					int id = mResources.getIdentifier(ii.getDrawableName().toString(), "drawable", mPackageName);
					ii.setIcon(mResources.getDrawable(id));
				} else if (ii.getType() == IconInfo.TYPE_SIS) {
					// If the raw resource is missing, the icon stays null and the view shows
					// nothing.
					int resid = mResources.getIdentifier(ii.getDrawableName().toString(), "raw",mPackageName);
					if (resid > 0) {
						InputStream is = mResources.openRawResource(resid);
						byte[] stream;
						try {
							stream = new byte[is.available()];
							is.read(stream);
							// Only the first frame is decoded; if decoding throws, the icon is set
							// to null, and onClick then puts nothing in the result.
							ii.setIcon(SISDecoder.firstFrameDecoding(stream, mContext));
						} catch (Exception e) {
							e.printStackTrace();
							ii.setIcon(null);
						}
					}
				}
			}
			
			iconview.setImageDrawable(ii.getIcon());
			iconview.setBackgroundResource(R.drawable.shortcut_selector);
			// The activity handles clicks for every icon view.
			iconview.setOnClickListener(IconpackPreviewer.this);
			iconview.setTag(ii);
			return iconview;
		}
		


		@Override
		public boolean isViewFromObject(View arg0, Object view) {
			// Each page object returned by instantiateItem is the page view itself.
			return arg0.equals(view);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState below ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
    	
    }

    
}
