/*
 * Backs the theme gallery with pages of four thumbnails each. The thumbnails come from parallel
 * arrays where slot 0 is the app's built-in default theme and slots 1 onward are installed
 * packages whose activities answer the theme intent, ordered newest APK first. The constructor
 * fills names, package@versionCode values and validity flags synchronously, then starts a
 * background ThumbnailLoader that decodes each theme's screenshot into the drawable array. The
 * loader signals mHandler as pages fill up, and the handler calls notifyDataSetChanged so getView
 * redraws with the newly loaded bitmaps.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import android.media.ThumbnailUtils;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.log.sLog;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ImageAdapter extends BaseAdapter {
	private static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";

	private Context mContext;
	/**
	 * These are parallel arrays indexed by theme slot, all of length themenum: display name,
	 * package@versionCode, whether the package lookup succeeded, built-in image resource, and the
	 * thumbnail, which stays null until loaded.
	 */
	public String[] entries;
	public String[] values;
	public boolean[] result;
	public int[] mImageIds;
	public Bitmap[] drawable;
	public PackageManager pm;
	public ImageView[] imageView;
	public View fullview = null;
	List<ResolveInfo> resolveList;
	public int themenum;
	public Resources themeres = null;

	int thumbnail_width = 120;
	int thumbnail_height = 200;

	ThumbnailLoader thumbnailThread = null;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the adapter, so the
	 * loader's messages make notifyDataSetChanged run there rather than on the loader thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

	public ImageAdapter(Context c) {

		mContext = c;
		pm = mContext.getPackageManager();

		int ver = 0;
		try {
			ver = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			sLog.e(LOG_TAG, "version name exception");
		}

		Intent intent = new Intent("com.syvalin.mxhome.THEME");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		resolveList = pm.queryIntentActivities(intent, 0);

		// One extra slot holds the default theme: five theme apps give themenum 6, with the apps
		// in slots 1 to 5.
		themenum = resolveList.size() + 1;
		entries = new String[themenum];
		values = new String[themenum];
		result = new boolean[themenum];
		mImageIds = new int[themenum];
		drawable = new Bitmap[themenum];

		mImageIds[0] = R.drawable.screenshot1;
		// Sorting before both the label loop and the loader keeps resolveList index i and array
		// slot i + 1 pointing at the same package.
		resolveList = sort(resolveList);

		entries[0] = "Default Theme";
		values[0] = mContext.getPackageName() + "@" + ver;
		result[0] = true;
		drawable[0] = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(mContext.getResources(), mImageIds[0]), thumbnail_width, thumbnail_height);

		for (int i = 0; i < resolveList.size(); i++) {
			String appPackageName = resolveList.get(i).activityInfo.packageName.toString();
			String strtemp = resolveList.get(i).loadLabel(pm).toString().replaceFirst("MXHome Theme ", "").replaceFirst("MXHome ", "");
			try {

				entries[i + 1] = strtemp;
				// If this package lookup throws, the slot keeps its name but values stays null and
				// result stays false, which makes ThemePreference show its update dialog for it.
				values[i + 1] = appPackageName + "@" + pm.getPackageInfo(appPackageName, 0).versionCode;
				result[i + 1] = true;
				mImageIds[i + 1] = 0;
				drawable[i + 1] = null;

			} catch (Exception e1) {
				e1.printStackTrace();
				sLog.e(LOG_TAG, "fail during making theme list. ");
			}
		}

		// On a freshly built adapter the field is still null, so a new loader is created; as a
		// daemon it does not keep the process alive.
		if (thumbnailThread != null) {
			thumbnailThread.stop();
		} else {
			thumbnailThread = new ThumbnailLoader(mHandler);
			thumbnailThread.setDaemon(true);
		}
		thumbnailThread.start();
	}

	public int getCount() {

		// The page count is the slot count divided by four, rounded up: 6 slots give 2 pages, and
		// 8 give exactly 2.
		return (mImageIds.length % 4 == 0) ? mImageIds.length / 4 : mImageIds.length / 4 + 1;
	}

	public Object getItem(int i) {
		return 0;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		if (view == null) {
			LayoutInflater layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fullview = layoutinflater.inflate(R.layout.themegallery, null);
		} else {
			fullview = view;
			// A reused page clears the slots that this page may leave unfilled.
			for (int id : new int[] { R.id.gal2, R.id.gal3, R.id.gal4 }) {
				((ImageView) fullview.findViewById(id)).setImageBitmap(null);
				fullview.findViewById(id).setBackgroundResource(0);
			}
		}
		// Page i shows slots 4i to 4i + 3; the first image view is always set, though its bitmap
		// is null until the loader reaches that slot.
		int dresId = i * 4;
		imageView = new ImageView[4];
		imageView[0] = (ImageView) fullview.findViewById(R.id.gal1);
		imageView[0].setImageBitmap(drawable[dresId + 0]);
		imageView[0].setBackgroundResource(R.drawable.themes_frame);
		imageView[0].setPadding(Utilities.diptopx(14, mContext), Utilities.diptopx(11, mContext), Utilities.diptopx(14, mContext), Utilities.diptopx(17, mContext));
		imageView[0].setScaleType(ImageView.ScaleType.FIT_XY);

		// resolveList.size() equals the last valid slot index, so slot dresId + k is shown only if
		// it exists: with 5 themes (slots 0 to 5), page 1 fills gal2 with slot 5 and leaves gal3
		// and gal4 empty.
		if (resolveList.size() >= dresId + 1) {
			imageView[1] = (ImageView) fullview.findViewById(R.id.gal2);
			imageView[1].setImageBitmap(drawable[dresId + 1]);
			imageView[1].setBackgroundResource(R.drawable.themes_frame);
			imageView[1].setPadding(Utilities.diptopx(14, mContext), Utilities.diptopx(11, mContext), Utilities.diptopx(14, mContext), Utilities.diptopx(17, mContext));
			imageView[1].setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if (resolveList.size() >= dresId + 2) {
			imageView[2] = (ImageView) fullview.findViewById(R.id.gal3);
			imageView[2].setImageBitmap(drawable[dresId + 2]);
			imageView[2].setBackgroundResource(R.drawable.themes_frame);
			imageView[2].setPadding(Utilities.diptopx(14, mContext), Utilities.diptopx(11, mContext), Utilities.diptopx(14, mContext), Utilities.diptopx(17, mContext));
			imageView[2].setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if (resolveList.size() >= dresId + 3) {
			imageView[3] = (ImageView) fullview.findViewById(R.id.gal4);
			imageView[3].setImageBitmap(drawable[dresId + 3]);
			imageView[3].setBackgroundResource(R.drawable.themes_frame);
			imageView[3].setPadding(Utilities.diptopx(14, mContext), Utilities.diptopx(11, mContext), Utilities.diptopx(14, mContext), Utilities.diptopx(17, mContext));
			imageView[3].setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return fullview;
	}

	private Comparator<ResolveInfo> myComparator = null;

	private List<ResolveInfo> sort(List<ResolveInfo> resolveList) {
		myComparator = new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo object1, ResolveInfo object2) {
				// Compares the modification times of the theme APK files and returns only the sign
				// of the difference, so the newer file sorts first.
				long date1 = new File(object1.activityInfo.applicationInfo.publicSourceDir).lastModified();
				long date2 = new File(object2.activityInfo.applicationInfo.publicSourceDir).lastModified();
				long difference = date2 - date1;
				if (difference > 0) {
					return 1;
				} else if (difference < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		};
		Collections.sort(resolveList, myComparator);
		return resolveList;
	}

	class ThumbnailLoader extends Thread {
		Handler mHandler;

		ThumbnailLoader(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			float m = 0;
			Context mThemeContext = null;
			int listsize = resolveList.size();
			for (int i = 0; i < listsize; i++) {
				String appPackageName = resolveList.get(i).activityInfo.packageName.toString();
				try {
					themeres = pm.getResourcesForApplication(appPackageName);
					mThemeContext = mContext.createPackageContext(appPackageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					sLog.e(LOG_TAG, "[NameNotFoundException] themePackage : " + appPackageName);
				}

				// Each theme package is expected to provide a drawable named screenshot1, which is
				// decoded through that package's context and cropped to 120 by 200.
				int res = themeres.getIdentifier("screenshot1", "drawable", appPackageName);
				drawable[i + 1] = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(mThemeContext.getResources(), res), thumbnail_width, thumbnail_height);

				// m is zero when slot i + 1 is the last on its page (slots 3, 7, 11), so the
				// gallery refreshes once per completed page. The check after the loop covers a
				// final partial page, and an empty list sends nothing.
				m = (i + 2) % 4;
				if (m == 0) {
					mHandler.sendEmptyMessage(0);
				}
			}
			if (m != 0) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};
}
