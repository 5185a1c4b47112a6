/*
 * Shows the recent tasks as a row of icons. updateRecent asks ActivityManager for recent tasks,
 * skips any without a component, counts but skips this launcher's own package, and adds an icon
 * for each task whose activity resolves, up to a count based on the bar's width. Icons come from
 * the icon pack, with fallbacks to the activity's own icon and then to a default. Tapping an icon
 * starts its stored intent. The bar fades in and out, and setVisibility moves the workspace's top
 * margin so it clears the bar while the bar is visible. setIconpack must be called before any
 * icons are built.
 */
package com.syvalin.mxhome.recent;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Workspace;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.util.MxSharedData;

import java.util.List;

public class MxRecentBar extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "MX_RecentView";

    private ActivityManager mgr;
    
    private Context mContext;
    private PackageManager pm;

    private IconpackManager im;
    
    /**
     * The workspace's own layout params object, so setVisibility changes the workspace's margin
     * directly.
     */
    private ViewGroup.MarginLayoutParams mParams;

    /**
     * The margin given to the workspace while the bar is visible: the bar's height from resources.
     */
    private int mWorkspaceTopMargin;

    private Animation fadeIn, fadeOut;

    public MxRecentBar(Context context) {
        super(context);
        init(context);
        initAnimation();
    }

    public MxRecentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAnimation();
    }

    public MxRecentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAnimation();
    }

    private void init(Context context) {
        this.mContext = context;
        mgr    = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        pm     = mContext.getPackageManager();
    }

    private void initAnimation() {
        fadeIn  = AnimationUtils.loadAnimation(mContext, R.anim.all_apps_2d_fade_in);
        fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.all_apps_2d_fade_out);
        // The bar becomes visible when the fade-in starts, so the animation can be seen. The list
        // is refreshed when the fade-in ends.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateRecent();
            }
        });
        // The bar is only set to GONE after the fade-out has played.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
    }

    public void setWorkspace(Workspace workspace) {
    	mParams = (ViewGroup.MarginLayoutParams) workspace.getLayoutParams();
        mWorkspaceTopMargin = getResources().getDimensionPixelSize(R.dimen.mx_recent_bar_height);
    }
    
    public void setIconpack(IconpackManager iconpack) {
    	im = iconpack;
    }

    public void updateRecent() {
        // Any running fade is stopped and the old icons are cleared before the row is rebuilt.
        clearAnimation();
        removeAllViews();
        
        int maxCount = layoutCalculator();
        int addCount = 0;
        // At most maxCount tasks are requested, and tasks that cannot be used are left out.
        List<ActivityManager.RecentTaskInfo> recentList = mgr.getRecentTasks(maxCount,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        for (ActivityManager.RecentTaskInfo task : recentList) {
            if (task.baseIntent == null || task.baseIntent.getComponent() == null) {
                continue;
            }
            Intent intent = new Intent(task.baseIntent);
            if (task.origActivity != null) {
                intent.setComponent(task.origActivity);
            }
            // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is dropped and FLAG_ACTIVITY_NEW_TASK is added.
            // All other flags of the base intent are kept.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.getComponent().getPackageName().toString().equals("com.syvalin.mxhome")) {
                // This launcher's own tasks are not shown but still use up a slot. For example,
                // with maxCount 5 and one launcher task, at most 4 icons appear.
                addCount++;
                continue;
            }
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
            	// The limit is checked before adding, so no more than maxCount icons are added in
            	// total.
            	if(addCount >= maxCount) break;
                addRowView(resolveInfo, intent);
                addCount++;
            }
        }
    }

    private void addRowView(ResolveInfo resolveInfo, Intent intent) {
        ImageView icon = new ImageView(mContext);
        icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        icon.setOnClickListener(MxRecentBar.this);
        // onClick reads this intent back from the tag.
        icon.setTag(intent);
        icon.setBackgroundResource(R.drawable.shortcut_selector);
        icon.setPadding(3, 0, 3, 0);
        Drawable iconDrawable = null;
        if (resolveInfo != null) {
            try {
            	ApplicationInfo appInfo = new ApplicationInfo();
            	appInfo.packageName = resolveInfo.activityInfo.packageName;
            	// The icon pack icon is tried first. If that throws, the activity's own icon is
            	// used instead. If the result is still null, the finally block puts in the default
            	// application icon.
            	iconDrawable = im.getIcon(pm, resolveInfo.activityInfo, appInfo, true);
            	iconDrawable = im.createIconThumbnail(iconDrawable, mContext, appInfo);
            } catch (Exception e) {
                e.printStackTrace();
                iconDrawable = im.createIconThumbnail(resolveInfo.activityInfo.loadIcon(pm), mContext);
            } finally {
            	// Fall back to the default application icon
            	if(iconDrawable == null) {
            		iconDrawable = im.createIconThumbnail(mContext.getResources()
                            .getDrawable(R.drawable.ic_launcher_application), mContext);
            	}
            }
        } else {
        	iconDrawable = im.createIconThumbnail(mContext.getResources()
                    .getDrawable(R.drawable.ic_launcher_mxhome), mContext);
        }

        icon.setImageDrawable(iconDrawable);
        addView(icon);
    }
    
    /**
     * Each cell is the shared icon size plus 6, plus the bar's left and right padding. The column
     * count is the bar width divided by the cell, plus one. For example, width 720 and icon size
     * 48 with no padding give 720 / 54 = 13, so the result is 14. Before the first layout the
     * width is 0, so the result is 1.
     */
    private int layoutCalculator() {
    	int mIconSize = MxSharedData.getIconSize()+6;
    	int cellWidth = mIconSize + getPaddingRight() + getPaddingLeft();
    	
    	int mMaxWidth = getWidth();
    	int mNumColumn = (mMaxWidth/cellWidth)+1;
    	return mNumColumn;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Toggles the bar: it fades in when not visible and fades out otherwise.
     */
    public void updateVisibility() {
        if (getVisibility() != View.VISIBLE) {
            startAnimation(fadeIn);
        } else {
            startAnimation(fadeOut);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The list is rebuilt on every focus change, whether focus is gained or lost.
        updateRecent();
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        // Only VISIBLE and GONE change the workspace margin. INVISIBLE leaves it as it is.
        if (visibility == View.VISIBLE) {
            if (mParams != null) {
                mParams.topMargin = mWorkspaceTopMargin;
            }
        } else if (visibility == View.GONE) {
            if (mParams != null) {
                mParams.topMargin = 0;
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        Intent _intent = (Intent) view.getTag();
        try {
            if (_intent != null) {
                // The flag marks the start as coming from recent history.
                _intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            } else {
                sLog.e(TAG, "Recent app intent is null!");
            }
        } catch (Exception e) {
            Intent defaultIntent = new Intent(_intent.getAction());
            defaultIntent.setPackage(_intent.getComponent().getPackageName());
            defaultIntent.setFlags(_intent.getFlags());
            ResolveInfo inf = pm.resolveActivity(defaultIntent, 0);
            _intent.setComponent(new ComponentName(
                    inf.activityInfo.applicationInfo.packageName, inf.activityInfo.name));
            _intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            e.printStackTrace();
        } finally {
            // If the recorded activity can't be started, launch the package's main activity
            try {
                mContext.startActivity(_intent);
            } catch (Exception e) {
                // If the stored intent cannot be started, the package's launch intent is used.
                // When the package has no launcher activity, this is null and nothing is started.
                Intent intent = pm.getLaunchIntentForPackage(_intent.getComponent().getPackageName());
                if (intent != null)
                    mContext.startActivity(intent);
            }
        }
    }
}
