/*
 * Binds a list of ApplicationInfo items either as grid cells (SISView) or as list rows (TextView),
 * chosen by a view mode that getView reads on every call. The ArrayList given to the constructor
 * is both the ArrayAdapter's store and mList, so add() changes what getItems returns. The adapter
 * is also an AllProgramsSubject: every notifyDataSetChanged also calls update() on registered
 * observers. A one-shot flag set by animationAddDrop makes the next freshly inflated grid cell
 * scale in from nothing.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvalin.mxhome.allprograms.AllProgramsObserver;
import com.syvalin.mxhome.allprograms.AllProgramsSubject;
import com.syvalin.mxhome.screeneffect.AnimationEffect;
import com.syvalin.mxhome.sis.SISView;

import java.util.ArrayList;

public class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> implements AllProgramsSubject {
    
    /**
     * Mode values for setViewmode; getView inflates and binds a different layout and view type for
     * each.
     */
    public final static int VIEWMODE_GRID = 0;
    public final static int VIEWMODE_LIST = 1;
    private ArrayList<ApplicationInfo> mList;
    private int mViewmode = VIEWMODE_GRID;
    private final LayoutInflater mInflater;
    private AllProgramsInfo mAllprogramsInfo;
    /**
     * Kept in registration order; duplicates are not rejected, so an observer registered twice is
     * updated twice.
     */
    private ArrayList<AllProgramsObserver> mObservers;
    private ApplicationInfo mCurApplicationInfo;
    private int mCurApplicationInfoIdx;
    /**
     * Set by animationAddDrop and cleared by the first grid cell inflated after it.
     */
    private boolean aniFlag = false;
    
    /**
     * With this constructor mAllprogramsInfo stays null, so both setAllProgramsInfo overloads need
     * the three-argument constructor.
     */
    public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
        super(context, 0, apps);
        
        mInflater = LayoutInflater.from(context);
        mList = apps;
        mObservers = new ArrayList<AllProgramsObserver>();
    }
    
    public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps, AllProgramsInfo info) {
        super(context, 0, apps);
        mInflater = LayoutInflater.from(context);
        mList = apps;
        mAllprogramsInfo = info;
        mObservers = new ArrayList<AllProgramsObserver>();
    }
    
    /**
     * Existing views are not replaced; the new mode applies to binds after the call.
     */
    public void setViewmode(final int mode) {
        mViewmode = mode;
    }
    
    /**
     * When iscopy is true, the new list holds the same ApplicationInfo objects, so reordering it
     * leaves the adapter untouched but changes to an item are shared; when false, the live store
     * is returned.
     */
    public ArrayList<ApplicationInfo> getItems(boolean iscopy) {
        if (iscopy) {
            ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appinfo : mList) {
                applist.add(appinfo);
            }
            return applist;
        } else {
            return mList;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationInfo info = getItem(position);

        // The thumbnail is made once per item; filtered marks that, so rebinding the same item
        // does not shrink its icon again.
        if (info.filtered == false) {
            info.icon = Utilities.createIconThumbnail(info.icon, getContext());
            info.filtered = true;
        }
        
        // A recycled view is only rebound, so the scale effect can run only on a newly inflated
        // grid cell.
        if (convertView == null) {
            switch (mViewmode) {
            case VIEWMODE_GRID:
                convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
                if (getAni() == true) { // ani
                    // Cleared before the effect starts, so one drop animates one cell.
                    setAni(false);
                    AnimationEffect ae = new AnimationEffect(convertView);
                    // Grows the cell from scale 0 to full size over 300 ms.
                    ae.setScale(0.0f, 1.0f);
                    ae.setScaleDuration(300);
                    ae.startEffect();
                }
                
                break;
            case VIEWMODE_LIST:
                convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
                break;
            }
        }
        
        switch (mViewmode) {
        case VIEWMODE_GRID: {
            final SISView textView = (SISView) convertView;

            textView.setDefaultImage(info.icon);
            Drawable icon = null;
            // The default image keeps the thumbnailed icon, while the shown top drawable is passed
            // through createIconThumbnail again when mResizeUserIcon is set.
            if (info.mResizeUserIcon == true) {
                icon = Utilities.createIconThumbnail(info.icon, getContext(), 1.0f, 1.0f, null);
            } else {
                icon = info.icon;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
             
            textView.setText(info.title);

            // Only grid cells whose parent's parent is a UserFolder get the folder setting, on
            // every bind, so a reused cell takes its new app's data.
            if (parent.getParent() instanceof UserFolder) { // folder
                textView.setFolderSIS(info.sis);
            }
            
            break;
        }    
        case VIEWMODE_LIST:
            final TextView listView = (TextView) convertView;
            listView.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);
            listView.setText(info.title);
            break;
        }
        
        return convertView;
    }
    
    public AllProgramsInfo getAllprogramsInfo() {
        return mAllprogramsInfo;
    }
    
    /**
     * Both overloads hand this adapter itself to the AllProgramsInfo.
     */
    void setAllProgramsInfo() {
        mAllprogramsInfo.setAllProgramsInfo(this);
    }
    
    void setAllProgramsInfo(boolean edit) {
        mAllprogramsInfo.setAllProgramsInfo(this, edit);
    }

    /**
     * Stores the pair as given, without checking that idx is info's position in the list.
     */
    public void setCurApplicationInfo(ApplicationInfo info, int idx) {
        mCurApplicationInfoIdx = idx;
        mCurApplicationInfo = info;
    }

    public ApplicationInfo getCurApplicationInfo() {
        return mCurApplicationInfo;
    }
    
    public int getCurApplicationInfoIdx() {
        return mCurApplicationInfoIdx;
    }
    
    /*  ani process   */
    public void animationAddDrop(ApplicationInfo obj) {
        // The flag must be set before add, because add goes through ArrayAdapter, which calls the
        // overridden notifyDataSetChanged, so the list redraws and observers are also updated.
        setAni(true);
        add(obj);
        
    }
    
    private void setAni(boolean flag) {
        aniFlag = flag;
    }
    
    private boolean getAni() {
        return aniFlag;
    }
    
    /**
     * Static, so it is shared by every adapter; each call returns the current value, then
     * increments it: 0, then 1, then 2.
     */
    private static int mAppUniqueCount = 0;
    public static int getUniqueCount() {//Entire unique count.
        return mAppUniqueCount++;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Super runs first, so the adapter's views are refreshed before observers are told.
        super.notifyDataSetChanged();
        notifyObserver();
    }
    
    @Override
    public void registerObserver(AllProgramsObserver obs) {
        mObservers.add(obs);
    }
    
    @Override
    public void removeObserver(AllProgramsObserver obs) {
        // Removes only the first occurrence; an observer that is not registered is ignored.
        int i = mObservers.indexOf(obs);
        if (i >= 0) {
            mObservers.remove(i);
        }
    }
    
    @Override
    public void notifyObserver() {
        for (AllProgramsObserver obs : mObservers) {
            obs.update();
        }
    }
    
}
