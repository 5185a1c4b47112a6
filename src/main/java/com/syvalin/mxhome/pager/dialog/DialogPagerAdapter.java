/*
 * Turns each application info into a clickable item view and first puts all of them on one page.
 * When that page's layout finds a child that does not fit, changedPage takes the views from that
 * child onward off the last page and adds them to a new page. getCount notices the changed page
 * count and notifies the pager, so the new page becomes visible. Item clicks go to the listener,
 * which can read the ApplicationInfo from the view's tag.
 */
package com.syvalin.mxhome.pager.dialog;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.syvalin.mxhome.ApplicationInfo;

import java.util.ArrayList;

public class DialogPagerAdapter extends PagerAdapter implements OnClickListener,
		DialogPage.PageAdapter {
	
	private static final int INT_DEFAULT = -1;
	
	private Context mContext;
	private ArrayList<ApplicationInfo> mInfoList;
	private ArrayList<DialogPage> mPageList;
	
	private ArrayList<View> mViewList;
	private DialogPagerListener mListener;
	/**
	 * The page count seen by the last getCount call. It starts at -1, so the first call always
	 * differs.
	 */
	private int mAppSize = INT_DEFAULT;
	/**
	 * Index in mViewList of the first view on the newest page. It starts at 0.
	 */
	private int appPosition;
	
	public DialogPagerAdapter(Context context, ArrayList<ApplicationInfo> info) {
		mContext  = context;
		mInfoList = info;
		initLayout();
	}
	
	private void initLayout() {
		mPageList = new ArrayList<DialogPage>();
		mViewList = new ArrayList<View>();
		
		DialogPage initPage = new DialogPage(mContext, this);
		LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initPage.setLayoutParams(lparam);
		
		for(ApplicationInfo info : mInfoList) {
			mViewList.add(getItemView(info));
		}
		
		for(View v : mViewList) {
			initPage.addView(v);
		}
		mPageList.add(initPage);
	}
	
	private View getItemView(ApplicationInfo info) {
		DialogPageItemView view = new DialogPageItemView(mContext);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
		view.setText(info.title);
		view.setOnClickListener(this);
		// The tag lets selectedItem listeners get back the application this view shows.
		view.setTag(info);
		return view;
	}
	
	/**
	 * Adds the page-relative index to appPosition to get an absolute index, so it must be called
	 * by the last page in the list. For example, with 30 apps and 12 fitting per page, page one
	 * reports 12 and views 12 to 29 move to page two. Page two then reports 12, making appPosition
	 * 24.
	 */
	public void changedPage(int position) {
		int appCount = mInfoList.size();
		appPosition += position;
		DialogPage tempPage = mPageList.get(mPageList.size()-1);
		
		// The views must be removed first, because a view that still has a parent cannot be added
		// to another one.
		for(int i = appPosition;i<mViewList.size();i++) {
			tempPage.removeView(mViewList.get(i));
		}
		
		DialogPage newPage = new DialogPage(mContext, this);
		LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		newPage.setLayoutParams(lparam);
		
		for(int i = appPosition;i<appCount;i++) {
			newPage.addView(mViewList.get(i));
		}
		
		mPageList.add(newPage);
	}
	
	public void setListener(DialogPagerListener listener) {
		mListener = listener;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		int size = mPageList.size();
		if(mAppSize != size) {
			mAppSize = size;
			// Notifying from inside getCount lets the pager register pages that changedPage
			// appended during layout.
			notifyDataSetChanged();
		}
		return mPageList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Pages are created once and reused, so instantiating only attaches the stored page to the
		// pager.
		View view = mPageList.get(position);
		((ViewPager)container).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void onClick(View v) {
		if(mListener != null) {
			mListener.selectedItem(v);
		}
	}
}
