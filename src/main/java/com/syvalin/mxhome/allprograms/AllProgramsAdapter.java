/*
 * Pager adapter for a multi-select app picker. It builds one item view per app from the all-apps
 * adapter, pre-checks those already in the folder adapter, and places the views in pages. Views
 * start on a single page; changedPage moves views from a given index onward into a new page, and
 * getCount notifies the pager when the page count changes. Taps toggle a check mark, capped at ten
 * selections that also count folder entries with no component, and getCheckedList collects the
 * checked apps. It observes both adapters and rebuilds on update until destroy unregisters it.
 */
package com.syvalin.mxhome.allprograms;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.ApplicationsAdapter;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.pager.dialog.DialogPage;

import java.util.ArrayList;

public class AllProgramsAdapter extends PagerAdapter implements
        View.OnClickListener, AllProgramsObserver, DialogPage.PageAdapter {
    private Context mContext;

    private ArrayList<ApplicationInfo> mAllApps;
    private ArrayList<ApplicationInfo> mFolderApps;
    private ArrayList<View> mViewList;

    private ArrayList<AllProgramsPage> mPageList;
    /**
     * Running index of the first view on the newest page; changedPage adds to it.
     */
    private int appPosition;

    private Toast mToast;

    private ApplicationsAdapter mAllAppAdapter;
    private ApplicationsAdapter mFolderAppAdapter;
    /**
     * Last page count reported; it starts at -1 so the first getCount always notifies.
     */
    private int mAppSize = -1;

    private static final int INT_DEFAULT = -1;

    public AllProgramsAdapter(Context context, ApplicationsAdapter appAdapter,
            ApplicationsAdapter folderAppAdapter) {

        dataInit(context, appAdapter, folderAppAdapter);

        layoutInit();
    }

    private void dataInit(Context context, ApplicationsAdapter appAdapter,
            ApplicationsAdapter folderAppAdapter) {
        mContext = context;
        appPosition = 0;

        if (appAdapter != null) {
            mAllAppAdapter = appAdapter;
            mAllApps = mAllAppAdapter.getItems(false);
            // Once registered, this adapter's update() is called on changes until destroy removes
            // the observer.
            mAllAppAdapter.registerObserver(this);
        }

        if (folderAppAdapter != null) {
            mFolderAppAdapter = folderAppAdapter;
            mFolderApps = mFolderAppAdapter.getItems(false);
            mFolderAppAdapter.registerObserver(this);
        }
    }

    private void layoutInit() {
        mPageList = new ArrayList<AllProgramsPage>();
        mViewList = new ArrayList<View>();

        AllProgramsPage page = new AllProgramsPage(mContext, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.setLayoutParams(params);

        // mViewList keeps every item view in app order, and changedPage relies on that order to
        // split pages by index.
        for (ApplicationInfo info: mAllApps) {
            mViewList.add(getItemView(info));
        }
        
        for(View view : mViewList)
        {
        	page.addView(view);
        }

        mPageList.add(page);
    }

    private View getItemView(ApplicationInfo info) {
        AllprogramsItemView item = new AllprogramsItemView(mContext);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null,
                null);
        item.setText(info.title);
        item.setOnClickListener(this);
        item.setTag(info);
        
    	// Fills in mIndexing for folder entries still at -1 by finding an app whose intent
    	// filterEquals theirs; if several match, the last one wins. Entries already filled are
    	// skipped on later calls.
    	for (ApplicationInfo item_info : mFolderApps)
    	{
    		if ( item_info.mIndexing == INT_DEFAULT )
    		{
    			for (ApplicationInfo app_info : mAllApps)
    			{
    				if ( item_info.intent != null && item_info.intent.filterEquals(app_info.intent) )
    					item_info.mIndexing = app_info.mIndexing;
    			}
    		}
    	}

        // An app is pre-checked when some folder entry has the same mIndexing; e.g. a folder entry
        // whose intent matched an app with mIndexing 7 checks that app's view.
        for (ApplicationInfo folderInfo : mFolderApps) {
            if (info.mIndexing == folderInfo.mIndexing) {
            	item.setCheck(true);
            }
        }
        

        return item;
    }

    public void changedPage(int position) {
        int appCount = mAllApps.size();

        // position is added, not assigned, so successive calls keep splitting further along the
        // list.
        appPosition += position;

        AllProgramsPage tempPage = mPageList.get(mPageList.size() - 1);

        // A view must leave its old parent before addView, which throws otherwise; e.g. with 30
        // views and appPosition 20, views 20 to 29 move from the last page to a new one.
        for (int i = appPosition; i < mViewList.size(); i++) {
            tempPage.removeView(mViewList.get(i));
        }

        AllProgramsPage page = new AllProgramsPage(mContext, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.setLayoutParams(params);

        for (int i = appPosition; i < appCount; i++) {
        	page.addView(mViewList.get(i));
        }

        mPageList.add(page);
    }

    public ArrayList<ApplicationInfo> getCheckedList() {
        ArrayList<ApplicationInfo> checkedList = new ArrayList<ApplicationInfo>();
        for (AllProgramsPage page : mPageList) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View view = page.getChildAt(i);
                if (view instanceof AllprogramsItemView) {
                    if (((AllprogramsItemView) view).getCheck()) {
                        checkedList.add((ApplicationInfo) view.getTag());
                    }
                }
            }
        }

        return checkedList;
    }

    private int getCheckedListCount() {
        int count = 0;
        for (AllProgramsPage page : mPageList) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View view = page.getChildAt(i);
                if (view instanceof AllprogramsItemView) {
                    if (((AllprogramsItemView) view).getCheck()) {
                        count++;
                    }
                }
            }
        }

    	// Folder entries whose intent has no component are not shown as views but still count
    	// toward the limit.
    	for (int i = 0; i < mFolderAppAdapter.getCount(); i++) {
    		if (mFolderAppAdapter.getItem(i).intent.getComponent() == null)
    			count++;
    	}
    	
        return count;
    }

    public void destroy() {
        if (mAllAppAdapter != null) {
            mAllAppAdapter.removeObserver(this);
        }
        if (mFolderAppAdapter != null) {
            mFolderAppAdapter.removeObserver(this);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {

        int size = mPageList.size();

        // Notifies the pager when changedPage has added a page since the last call.
        if (mAppSize != size) {
            mAppSize = size;
            notifyDataSetChanged();
        }

        return mPageList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View i = mPageList.get(position);
        ViewPager pager = (ViewPager) container;
        // The page itself is the key object, which isViewFromObject compares by equals.
        pager.addView(i, 0);

        return i;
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
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // Pages never change position, so the pager keeps existing page views on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_UNCHANGED;
    }


    @Override
    public void onClick(View v) {
        if (v instanceof AllprogramsItemView) {
            AllprogramsItemView itemView = (AllprogramsItemView) v;

            // Only checking is blocked at the limit. With 8 checked views and 2 componentless
            // folder entries the count is 10, so tapping an unchecked item shows the message,
            // while a checked one can still be unchecked.
            if (getCheckedListCount() >= 10 && !itemView.getCheck()) {
                // Cancelling the previous toast keeps repeated taps from queueing messages.
                if (mToast != null)
                    mToast.cancel();

                mToast = Toast.makeText(mContext,
                        mContext.getString(R.string.folder_selected_max_msg),
                        Toast.LENGTH_SHORT);
                mToast.show();
            } else {
                itemView.setCheck(!itemView.getCheck());
            }

        }
    }

    @Override
    public void update() {
        notifyDataSetChanged();

        // layoutInit touches views, so it runs on the UI thread; when the context is not a
        // Launcher, only the notify happens.
        if (mContext instanceof Launcher) {
            ((Launcher) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutInit();
                }
            });
        }
    }
}
