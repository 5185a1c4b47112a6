package com.syvalin.mxhome.folder;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.ApplicationsAdapter;
import com.syvalin.mxhome.FolderInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherModel;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.UserFolderInfo;
import com.syvalin.mxhome.allprograms.AllProgramsListener;
import com.syvalin.mxhome.allprograms.AllProgramsView;
import com.syvalin.mxhome.iconpack.IconpackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The open folder: its apps on a circle, turned by a drag, with a "+" child that opens the
 * add-apps picker. A tap on an app starts it.
 */
public class FlowerFolder extends ViewGroup implements View.OnClickListener {
    private FolderInfo mInfo;
    private ApplicationsAdapter mAdapter;
    private ApplicationsAdapter mAllAppAdapter;
    private IconpackManager mIconpackManager;
    private double mRotation;
    private float mLastAngleX;
    private float mLastAngleY;
    private boolean mFling;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public FlowerFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFolderInfo(FolderInfo info) {
        mInfo = info;
    }

    public void setAdapter(ApplicationsAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    public void setIconpackManager(IconpackManager im) {
        mIconpackManager = im;
    }

    public void setAllAppAdapter(ApplicationsAdapter adapter) {
        mAllAppAdapter = adapter;
    }

    public void destroy() {
        mAdapter.unregisterDataSetObserver(mObserver);
    }

    /** Whether the last touch turned the flower rather than tapped it. */
    public boolean isFling() {
        return mFling;
    }

    /** Half the side of the square the flower's background fills. */
    public int getHalfRadius() {
        return Math.min(getWidth(), getHeight()) * 2 / 5;
    }

    /** Opens the flower: each child grows out of the centre. */
    public void startAni() {
        for (int i = 0; i < getChildCount(); i++) {
            ScaleAnimation grow = new ScaleAnimation(0, 1, 0, 1, getWidth() / 2f,
                    getHeight() / 2f);
            grow.setDuration(300);
            grow.setStartOffset(i * 30);
            getChildAt(i).startAnimation(grow);
        }
    }

    private void fill() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ApplicationInfo info = mAdapter.getItem(i);
            FlowerChild child = new FlowerChild(getContext());
            child.setImageDrawable(info.icon != null ? info.icon
                    : Launcher.getModel().getApplicationInfoIcon(
                            getContext().getPackageManager(), info));
            child.setTag(new FlowerFolderInfo(info));
            addChild(child, i);
        }
        FlowerChild add = new FlowerChild(getContext());
        add.setImageResource(R.drawable.ic_launcher_add_folder);
        addChild(add, FlowerChild.INVALID);
    }

    private void addChild(FlowerChild child, int position) {
        child.setPosition(position);
        child.setOnClickListener(this);
        addView(child);
    }

    public void onClick(View v) {
        if (mFling) {
            return;
        }
        Launcher launcher = (Launcher) getContext();
        if (v.getTag() instanceof FlowerFolderInfo) {
            launcher.startActivitySafely(((FlowerFolderInfo) v.getTag()).getAppInfo().intent);
            launcher.closeFolder();
        } else {
            showPicker(launcher);
        }
    }

    /** The add-apps picker: the checked apps, at most ten, become the folder's apps on OK. */
    private void showPicker(final Launcher launcher) {
        AllProgramsView picker = AllProgramsView.fromXml(launcher);
        picker.setApplicationAdapter(launcher, mAllAppAdapter, mAdapter);
        picker.setAllProgramsListener(new AllProgramsListener() {
            public void positiveButton(List<ApplicationInfo> list) {
                setContents(launcher, list);
            }

            public void negativeButton() {
            }
        });
        picker.show();
    }

    private static boolean sameApp(ApplicationInfo a, ApplicationInfo b) {
        return a.intent != null && b.intent != null && a.intent.getComponent() != null
                && a.intent.getComponent().equals(b.intent.getComponent());
    }

    private void setContents(Launcher launcher, List<ApplicationInfo> checked) {
        UserFolderInfo folder = (UserFolderInfo) mInfo;
        ArrayList<ApplicationInfo> current = mAdapter.getItems(true);
        for (ApplicationInfo item : current) {
            boolean kept = false;
            for (ApplicationInfo app : checked) {
                kept |= sameApp(item, app);
            }
            if (!kept) {
                mAdapter.remove(item);
                LauncherModel.deleteItemFromDatabase(launcher, item);
            }
        }
        for (ApplicationInfo app : checked) {
            boolean present = false;
            for (ApplicationInfo item : current) {
                present |= sameApp(item, app);
            }
            if (!present) {
                ApplicationInfo item = new ApplicationInfo(app);
                item.id = -1;
                LauncherModel.addOrMoveItemInDatabase(launcher, item, folder.id, 0, 0, 0);
                folder.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mFling = false;
            mLastAngleX = ev.getX();
            mLastAngleY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.hypot(ev.getX() - mLastAngleX, ev.getY() - mLastAngleY) > mTouchSlop) {
                mFling = true;
            }
            break;
        }
        return mFling;
    }

    /** A drag turns the flower by the angle the finger sweeps around its centre. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mRotation += Math.atan2(ev.getY() - cy, ev.getX() - cx)
                    - Math.atan2(mLastAngleY - cy, mLastAngleX - cx);
            requestLayout();
        }
        mLastAngleX = ev.getX();
        mLastAngleY = ev.getY();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        double radius = getHalfRadius() * 0.7;
        for (int i = 0; i < count; i++) {
            FlowerChild child = (FlowerChild) getChildAt(i);
            double angle = mRotation + 2 * Math.PI * i / count - Math.PI / 2;
            child.setAngle(angle);
            int cx = (r - l) / 2 + (int) (radius * Math.cos(angle));
            int cy = (b - t) / 2 + (int) (radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
    }
}
