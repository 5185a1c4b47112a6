package com.syvalin.mxhome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.service.MxService;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.MxPictureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the paged desktop with its items, the trash shown while dragging, and the
 * engine's cover page and app drawer over them.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        NotifierManager.OnCountChangeListener {
    static final String LOG_TAG = "MXHome";

    private static final LauncherModel sModel = new LauncherModel();

    public Workspace mWorkspace;
    public DragLayer mDragLayer;
    public DeleteZone mDeleteZone;
    public SmaxView mSmaxView;
    public IconpackManager mIconpackManager;
    public NotifierManager mNotifierManager;
    public MxPictureManager mPictureManager;
    public SmaxGlass.LinkItem mAddLinkTarget;
    MxSettingValue prefThemes;
    MxSettingValue prefWorkspaceArray;
    String srcWorkspaceArray;
    String dstWorkspaceArray;
    private boolean mMenuOpen;

    private final DragSource mNewItemSource = new DragSource() {
        public void onDropCompleted(View target, boolean success) {
        }
    };

    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                removeItemViews(sModel.removePackage(Launcher.this, packageName));
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                sModel.addPackage(Launcher.this, packageName);
            }
        }
    };

    public static LauncherModel getModel() {
        return sModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String where = MxSettingHelper.MXHOME_PREFERENCE;
        prefThemes = new MxSettingValue(this, getString(R.string.key_mx_list_themes),
                MxSettingValue.DATATYPE_STRING, where);
        if (!MxSettingHelper.getPreferenceBooleanValue(
                getString(R.string.key_mx_nomenu_firstloaded), this, where, false)) {
            MxSettingHelper.setupDeafaultSetting(this, where, getResources(), getPackageName());
            MxSettingHelper.setupDeafaultSetting(this, getPackageName() + ".settings",
                    getResources(), getPackageName());
            MxSettingHelper.setPreferenceBooleanValue(
                    getString(R.string.key_mx_nomenu_firstloaded), true, this, where);
        }
        prefThemes.updateValue();
        prefWorkspaceArray = new MxSettingValue(this,
                getString(R.string.key_mx_list_workspace_array), MxSettingValue.DATATYPE_STRING,
                getCurrentThemePackageName() + ".settings");
        prefWorkspaceArray.updateValue();
        srcWorkspaceArray = dstWorkspaceArray = prefWorkspaceArray.getStringValue();
        MxSettingHelper.getPreferences(this, where).registerOnSharedPreferenceChangeListener(this);

        mIconpackManager = new IconpackManager(this, MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_list_iconpacks), this, where,
                getString(R.string.val_mx_list_iconpacks)));

        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mDeleteZone = (DeleteZone) findViewById(R.id.delete_zone);
        mWorkspace.setLauncher(this);
        mDragLayer.setDragScroller(mWorkspace);
        mDragLayer.setDragListener(mDeleteZone);
        int screens = Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_list_screennum), this, where,
                getString(R.string.val_mx_list_screennum)));
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < screens; i++) {
            inflater.inflate(R.layout.workspace_screen, mWorkspace);
        }

        mNotifierManager = new NotifierManager(this, this);
        mSmaxView = new SmaxView(this);
        addContentView(mSmaxView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        sModel.loadUserItems(this);
        for (ItemInfo item : sModel.getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && item.screen < mWorkspace.getChildCount()) {
                mWorkspace.addInScreen(createItemView(item), item.screen, item.cellX, item.cellY,
                        item.spanX, item.spanY);
            }
        }
        sModel.loadApplications(this);
        mSmaxView.getContentAllPrograms().setAdapter(sModel.getApplicationsAdapter());
        sModel.getApplicationsAdapter().notifyDataSetChanged();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter);

        startService(new Intent(MxService.ACTION_FOREGROUND).setClass(this, MxService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSmaxView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSmaxView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPackageReceiver);
        mNotifierManager.destroy();
        mSmaxView.onDestroy();
    }

    /** The view of a desktop item: a tile, a widget or a shortcut. */
    private View createItemView(ItemInfo item) {
        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SMAXWIDGET) {
            SmaxWidget widget = (SmaxWidget) getLayoutInflater().inflate(
                    R.layout.widget_smaxwidget, null);
            widget.setLauncher(this);
            widget.setTag(item);
            return widget;
        }
        ApplicationInfo info = (ApplicationInfo) item;
        if (info.mTileIcon) {
            TileIconView tile = (TileIconView) getLayoutInflater().inflate(R.layout.tile_icon,
                    null);
            tile.setTag(info);
            tile.set_ResourceInfo(getIcon(info), info.title.toString(), true);
            tile.addCounter(mNotifierManager);
            tile.setOnClickListener(this);
            return tile;
        }
        return createShortcut(info);
    }

    private android.graphics.drawable.Drawable getIcon(ApplicationInfo info) {
        if (info.icon == null) {
            info.icon = sModel.getApplicationInfoIcon(getPackageManager(), info);
        }
        return info.icon;
    }

    /** A desktop shortcut view for an application. */
    View createShortcut(ApplicationInfo info) {
        BubbleTextView favorite = (BubbleTextView) getLayoutInflater().inflate(
                R.layout.application, mWorkspace.getCurrentLayout(), false);
        favorite.setCompoundDrawablesWithIntrinsicBounds(null,
                Utilities.createIconThumbnail(getIcon(info), this), null, null);
        favorite.setText(info.title);
        favorite.setTag(info);
        favorite.setOnClickListener(this);
        return favorite;
    }

    /** Starts dragging a new desktop shortcut for an application of the drawer. */
    void dragShortcut(Context context, ApplicationInfo info) {
        info.id = -1;
        info.container = -1;
        mDragLayer.startDrag(createShortcut(info), mNewItemSource, info,
                DragController.DRAG_ACTION_COPY);
    }

    private void removeItemViews(ArrayList<ItemInfo> items) {
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            CellLayout layout = (CellLayout) mWorkspace.getChildAt(i);
            for (int j = layout.getChildCount() - 1; j >= 0; j--) {
                if (items.contains(layout.getChildAt(j).getTag())) {
                    layout.removeViewAt(j);
                }
            }
        }
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ApplicationInfo) {
            startActivitySafely(((ApplicationInfo) tag).intent);
        }
    }

    public boolean onLongClick(View v) {
        if (mWorkspace.islock() || !(v.getParent() instanceof CellLayout)) {
            return false;
        }
        mWorkspace.startDrag(v);
        return true;
    }

    void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    void startActivityThrow(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The launchable activity that handles an implicit intent: with resolve set, the one the
     * system would choose, else the first that handles it; null when none does.
     */
    Intent findIntent(Intent intent, boolean resolve) {
        PackageManager pm = getPackageManager();
        ResolveInfo ri = null;
        if (resolve) {
            ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        if (ri == null || ri.activityInfo == null) {
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            ri = list.isEmpty() ? null : list.get(0);
        }
        if (ri == null) {
            return null;
        }
        Intent found = new Intent(intent);
        found.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return found;
    }

    boolean isApplicationLoaded() {
        return sModel.isApplicationsLoaded();
    }

    boolean isDefaultIconLoaded() {
        return sModel.isDefaultIconLoaded();
    }

    void setDefaultIconLoaded(boolean loaded) {
        sModel.setDefaultIconLoaded(loaded);
    }

    void startApplicationLoader() {
        sModel.startApplicationLoader(this);
    }

    boolean isRunningApplicationsLoader() {
        return sModel.isRunningApplicationsLoader();
    }

    void lockDesktop() {
        mWorkspace.lock();
    }

    void unlockDesktop() {
        mWorkspace.unlock();
    }

    /** Whether the options menu is open. */
    boolean isOpenMenubar() {
        return mMenuOpen;
    }

    void closeMenubar() {
        closeOptionsMenu();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        mMenuOpen = true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        mMenuOpen = false;
    }

    public String getCurrentThemePackageName() {
        String theme = prefThemes.getStringValue();
        return theme.substring(0, theme.lastIndexOf('@'));
    }

    public void onCountChanged(int mode, int count) {
        mSmaxView.getContentGlass().notifyCount(mode, count);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(prefThemes.getKey())) {
            prefThemes.updateValue();
        }
    }
}
