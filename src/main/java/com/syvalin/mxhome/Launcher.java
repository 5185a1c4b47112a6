package com.syvalin.mxhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvalin.mxhome.desktop.ActionController;
import com.syvalin.mxhome.desktop.DynamicMenuBar;
import com.syvalin.mxhome.desktop.IDockBarListener;
import com.syvalin.mxhome.desktop.MusicMenuBar;
import com.syvalin.mxhome.desktop.NewQuickMenu;
import com.syvalin.mxhome.desktop.NewQuickMenuButton;
import com.syvalin.mxhome.desktop.PageIndicator;
import com.syvalin.mxhome.desktop.ScrollLayout;
import com.syvalin.mxhome.desktop.WeatherMenuBar;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.task.TaskKiller;
import com.syvalin.mxhome.folder.FlowerFolderLayout;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.iconpack.previewer.IconpackPreviewer;
import com.syvalin.mxhome.pager.dialog.DialogPagerLayout;
import com.syvalin.mxhome.recent.MxRecentBar;
import com.syvalin.mxhome.pager.dialog.DialogPagerListener;
import com.syvalin.mxhome.service.MxService;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettings;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.setting.theme.ThemeChangeActivity;
import com.syvalin.mxhome.util.MxPictureManager;
import com.syvalin.mxhome.util.MxSharedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the paged desktop with its items, the trash shown while dragging, and the
 * engine's cover page and app drawer over them.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        NotifierManager.OnCountChangeListener, ActionController.ActionListener {
    static final String LOG_TAG = "MXHome";
    static final int DIALOG_LINK_ITEM = 5;
    static final int REQUEST_PICK_PICTURE = 20;
    static final int REQUEST_PICK_ICON = 21;

    /**
     * Static, so there is one model for the process, and it outlives recreate().
     */
    private static final LauncherModel sModel = new LauncherModel();
    /**
     * Indexed by dock background styles 0 to 3.
     */
    private static final int[] DOCKBAR_BACKGROUNDS = { R.drawable.dockbar_prev1,
            R.drawable.dockbar_prev2, R.drawable.dockbar_prev3, R.drawable.dockbar_prev4 };

    /** Set while the weather's GPS or network question is showing, so it shows once. */
    public static boolean showngpsdialog;
    public static boolean shown3gdialog;

    public Workspace mWorkspace;
    public DragLayer mDragLayer;
    public DeleteZone mDeleteZone;
    public SmaxView mSmaxView;
    public IconpackManager mIconpackManager;
    public NotifierManager mNotifierManager;
    public ScrollLayout mUserIconBar;
    public NewQuickMenu mDesktopQuickMenu;
    public MxPictureManager mPictureManager;
    public SmaxGlass.LinkItem mAddLinkTarget;
    MxSettingValue prefThemes;
    MxSettingValue prefWorkspaceArray;
    String srcWorkspaceArray;
    String dstWorkspaceArray;
    private boolean mMenuOpen;
    /** Shortcut-edit mode: the screen manager shows no "+" tile while it is on. */
    boolean beditshortcut;
    private Preview mPreview;
    private boolean mShowingPreviews;
    private PageIndicator mDesktopIndicator;
    private MxRecentBar mRecentBar;
    /** The desktop item whose icon the icon picker is choosing. */
    private ItemInfo mEditItem;
    private FlowerFolderLayout mFlowerFolder;
    private final ActionController mActionController = new ActionController();
    /** The release callbacks of the dock's music (1) and weather (2) widgets. */
    private final IDockBarListener[] mDockBarListeners = new IDockBarListener[3];

    /**
     * New items dragged from the drawer need no cleanup after a drop.
     */
    private final DragSource mNewItemSource = new DragSource() {
        public void onDropCompleted(View target, boolean success) {
        }
    };

    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the "package:" data URI.
            String packageName = intent.getData().getSchemeSpecificPart();
            // An update sends a remove and then an add, both flagged as replacing. Ignoring both
            // keeps the app's items through an update.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The model drops the package's items and returns them, and their views are then
                // removed from every screen.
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
        // Defaults are written on first start, or when the reset flag is set. Both flags are then
        // updated so the next start skips this.
        if (!MxSettingHelper.getPreferenceBooleanValue(
                getString(R.string.key_mx_nomenu_firstloaded), this, where, false)
                || MxSettingHelper.getPreferenceBooleanValue(
                        getString(R.string.key_mx_launcher_reset), this, where, false)) {
            MxSettingHelper.setupDefaultSetting(this, where, getResources(), getPackageName());
            MxSettingHelper.setupDefaultSetting(this, getPackageName() + ".settings",
                    getResources(), getPackageName());
            MxSettingHelper.setPreferenceBooleanValue(
                    getString(R.string.key_mx_nomenu_firstloaded), true, this, where);
            MxSettingHelper.setPreferenceBooleanValue(
                    getString(R.string.key_mx_launcher_reset), false, this, where);
        }
        // Read after the defaults, so a first start sees the default theme.
        prefThemes.updateValue();
        // The grid setting lives in the theme's own ".settings" store, so the theme must be known
        // first. It must also be set before setContentView, because each CellLayout reads it in
        // its constructor.
        prefWorkspaceArray = new MxSettingValue(this,
                getString(R.string.key_mx_list_workspace_array), MxSettingValue.DATATYPE_STRING,
                getCurrentThemePackageName() + ".settings");
        prefWorkspaceArray.updateValue();
        srcWorkspaceArray = dstWorkspaceArray = prefWorkspaceArray.getStringValue();
        MxSettingHelper.getPreferences(this, where).registerOnSharedPreferenceChangeListener(this);

        mIconpackManager = new IconpackManager(this, MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_list_iconpacks), this, where,
                getString(R.string.val_mx_list_iconpacks)));

        // Set before the model and views build any icons.
        MxSharedData.setIconSize(getResources().getDimensionPixelSize(R.dimen.app_icon_size));
        sModel.setIconpackManager(this, mIconpackManager);
        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mDeleteZone = (DeleteZone) findViewById(R.id.delete_zone);
        mWorkspace.setLauncher(this);
        // The drag layer turns workspace pages at the edges and shows the delete zone during
        // drags.
        mDragLayer.setDragScroller(mWorkspace);
        mDragLayer.setDragListener(mDeleteZone);
        // The screen count is stored as a string; a non-number throws here.
        int screens = Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_list_screennum), this, where,
                getString(R.string.val_mx_list_screennum)));
        for (int i = 0; i < screens; i++) {
            mWorkspace.addScreen();
        }
        mPreview = (Preview) findViewById(R.id.preview);
        mRecentBar = (MxRecentBar) findViewById(R.id.mx_recent);
        mRecentBar.setWorkspace(mWorkspace);
        mRecentBar.setIconpack(mIconpackManager);
        showRecentBar();

        mNotifierManager = new NotifierManager(this, this);
        // Added as the last content view, so it lies over the whole desktop.
        mSmaxView = new SmaxView(this);
        addContentView(mSmaxView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Items are placed only after the screens exist. Desktop items on a screen beyond the
        // count are not shown, but they stay in the model.
        sModel.loadUserItems(this);
        for (ItemInfo item : sModel.getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && item.screen < mWorkspace.getChildCount()) {
                mWorkspace.addInScreen(createItemView(item,
                        (ViewGroup) mWorkspace.getChildAt(item.screen)), item.screen, item.cellX,
                        item.cellY, item.spanX, item.spanY);
            }
        }
        mUserIconBar = new ScrollLayout(this);
        // The indexes fix the drawing order inside the drag layer, since later children draw over
        // earlier ones.
        mDragLayer.addView(mUserIconBar, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        bindDock();
        mActionController.setActionListener(this);
        mDesktopIndicator = new PageIndicator(this, Integer.parseInt(
                MxSettingHelper.getPreferenceStringValue(
                        getString(R.string.key_mx_page_indicator_style), this, where,
                        getString(R.string.val_mx_page_indicator_style))));
        // The indicator lays itself out as a row of a LinearLayout.
        LinearLayout indicatorRow = new LinearLayout(this);
        indicatorRow.addView(mDesktopIndicator, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        // Lifts the indicator one cell width above the bottom of the screen.
        indicatorParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cell_width);
        mDragLayer.addView(indicatorRow, 2, indicatorParams);
        // Needs the final screen count, so this comes after the screens are added.
        mDesktopIndicator.setItems(mWorkspace.getChildCount(), mWorkspace.getCurrentScreen());
        // The style the icon pack allows, once the marks exist to restyle.
        mDesktopIndicator.setIndicatorStyle();

        sModel.loadApplications(this);
        mSmaxView.getContentAllPrograms().setAdapter(sModel.getApplicationsAdapter());
        sModel.getApplicationsAdapter().notifyDataSetChanged();

        // The "package" data scheme is required, or package broadcasts carrying a data URI would
        // not match this filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter);

        startService(new Intent(MxService.ACTION_FOREGROUND).setClass(this, MxService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dock's own picture may have been saved again under the same style.
        setDockBackground();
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
        // Lets the dock's music and weather widgets free what they hold.
        releaseDockBars();
        mSmaxView.onDestroy();
    }

    /** The view of a desktop or dock item: a folder, a tile, a widget or a shortcut. */
    public View createItemView(ItemInfo item, ViewGroup parent) {
        // The order matters. Folders first, then the widget type, and any other item must be an
        // ApplicationInfo or the cast throws.
        if (item instanceof UserFolderInfo) {
            return FolderIcon.fromXml(R.layout.folder_icon, this, parent, (UserFolderInfo) item);
        }
        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SMAXWIDGET) {
            // Inflated without a parent, so the layout's own root params are not applied.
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

    private Drawable getIcon(ApplicationInfo info) {
        // The icon is loaded on first use and cached on the item. Setting it to null makes the
        // next call load it again.
        if (info.icon == null) {
            info.icon = sModel.getApplicationInfoIcon(getPackageManager(), info);
        }
        return info.icon;
    }

    /** Draws the desktop, the dock and the drawer again with the icon pack's icons. */
    private void refreshIcons() {
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            CellLayout layout = (CellLayout) mWorkspace.getChildAt(i);
            // Runs backwards because views are removed inside the loop. Views added back are not
            // visited again.
            for (int j = layout.getChildCount() - 1; j >= 0; j--) {
                View view = layout.getChildAt(j);
                if (view.getTag() instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) view.getTag();
                    // Custom icons are kept; the others are cleared so they load from the new icon
                    // pack.
                    if (item instanceof ApplicationInfo && !((ApplicationInfo) item).customIcon) {
                        ((ApplicationInfo) item).icon = null;
                    }
                    layout.removeViewAt(j);
                    mWorkspace.addInScreen(createItemView(item, layout), i, item.cellX, item.cellY,
                            item.spanX, item.spanY);
                }
            }
        }
        // Clears dock items as well as desktop ones before bindDock rebuilds the dock.
        for (ItemInfo item : sModel.getDesktopItems()) {
            if (item instanceof ApplicationInfo && !((ApplicationInfo) item).customIcon) {
                ((ApplicationInfo) item).icon = null;
            }
        }
        bindDock();
        ApplicationsAdapter apps = sModel.getApplicationsAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            // Drawer icons are reloaded now, not on first use.
            apps.getItem(i).icon = sModel.getApplicationInfoIcon(getPackageManager(), apps.getItem(i));
            apps.getItem(i).filtered = false;
        }
        apps.notifyDataSetChanged();
    }

    /** A desktop shortcut view for an application. */
    View createShortcut(ApplicationInfo info) {
        BubbleTextView favorite = (BubbleTextView) getLayoutInflater().inflate(
                R.layout.application, mWorkspace.getCurrentLayout(), false);
        favorite.setCompoundDrawablesWithIntrinsicBounds(null,
                Utilities.createIconThumbnail(getIcon(info), this), null, null);
        favorite.setText(info.title);
        // A font color of 0 keeps the layout's own text color.
        if (mIconpackManager.getFontColor() != 0) {
            favorite.setTextColor(mIconpackManager.getFontColor());
        }
        favorite.setTag(info);
        favorite.setOnClickListener(this);
        return favorite;
    }

    /** Starts dragging a new desktop shortcut for an application of the drawer. */
    void dragShortcut(Context context, ApplicationInfo info) {
        // Changes the drawer's own item. An id of -1 marks it as new, so the delete zone ignores
        // it if it is dropped there.
        info.id = -1;
        info.container = -1;
        mDragLayer.startDrag(createShortcut(info), mNewItemSource, info,
                DragController.DRAG_ACTION_COPY);
    }

    private void removeItemViews(ArrayList<ItemInfo> items) {
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            CellLayout layout = (CellLayout) mWorkspace.getChildAt(i);
            for (int j = layout.getChildCount() - 1; j >= 0; j--) {
                // Matches views by their tag against the removed items.
                if (items.contains(layout.getChildAt(j).getTag())) {
                    layout.removeViewAt(j);
                }
            }
        }
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof UserFolderInfo) {
            openFolder((UserFolderInfo) tag);
        } else if (tag instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) tag;
            // Action items run inside the launcher; anything else is started as an activity.
            if (ActionController.isActionType(info)) {
                mActionController.startAction(v, info.intent);
            } else {
                startActivitySafely(info.intent);
            }
        }
    }

    /** The theme chooser's relaunch (MX_Load) loads the theme and icon pack that are now stored. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("com.syvalin.mxhome.actoin.exit".equals(intent.getAction())) {
            finish();
        } else if ("MX_Load".equals(intent.getAction())) {
            // A theme store other than the engine's current one means the theme changed. Otherwise
            // only the icon pack is checked, and icons are redrawn when setIconpack returns true.
            if (!(getCurrentThemePackageName() + ".settings")
                    .equals(SmaxGlass.MXHOME_THEME_PREFERENCE)) {
                // Another theme: its engine contents and settings load afresh.
                recreate();
            } else if (mIconpackManager.setIconpack(MxSettingHelper.getPreferenceStringValue(
                    getString(R.string.key_mx_list_iconpacks), this,
                    MxSettingHelper.MXHOME_PREFERENCE, getString(R.string.val_mx_list_iconpacks)))) {
                refreshIcons();
            }
        }
    }

    /** Dialog 5: the cover-page slot has no app; the one picked here is kept for it. */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id gets no dialog.
        if (id != DIALOG_LINK_ITEM) {
            return null;
        }
        return new AlertDialog.Builder(this)
                .setTitle(R.string.mx_dialog_linkitem_title)
                .setMessage(R.string.mx_dialog_linkitem_msg)
                .setPositiveButton(R.string.mx_dialog_linkitem_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pickLinkItemApp();
                            }
                        }).create();
    }

    private void pickLinkItemApp() {
        final DialogPagerLayout picker = DialogPagerLayout.fromXml(this);
        // The picker lists the drawer's applications.
        picker.setAdapter(this, sModel.getApplicationsAdapter().getItems(true));
        picker.setTitleText(getString(R.string.mx_dialog_linkitem_title));
        picker.setOnDialogPagerListener(new DialogPagerListener() {
            public void selectedItem(View v) {
                Intent intent = ((ApplicationInfo) v.getTag()).intent;
                // mAddLinkTarget must be set before this dialog is shown. The picked app is stored
                // and launched at once.
                mAddLinkTarget.setIntent(intent);
                picker.destroy();
                startActivitySafely(intent);
            }
        });
        picker.show();
    }

    /** The picture picked for the cover page's photo frame goes to the engine. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit button sets mEditItem; the picked icon arrives as bytes in the "data" extra.
        if (requestCode == REQUEST_PICK_ICON && resultCode == RESULT_OK && data != null) {
            setItemIcon(mEditItem, data.getByteArrayExtra("data"));
        } else if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            mPictureManager.uriAddFromIntent(data);
            mSmaxView.getContentGlass().sendEventPickPicture(
                    mPictureManager.getMemoviePicture(mPictureManager.mId));
        }
    }

    /** Gives a desktop item the picked icon (PNG bytes), on the desktop and in the database. */
    private void setItemIcon(ItemInfo item, byte[] png) {
        ApplicationInfo info = (ApplicationInfo) item;
        // png must not be null, and it must decode to a bitmap.
        info.icon = new FastBitmapDrawable(BitmapFactory.decodeByteArray(png, 0, png.length));
        // customIcon keeps this icon through later icon-pack refreshes.
        info.customIcon = true;
        info.filtered = false;
        ContentValues values = new ContentValues();
        info.onAddToDatabase(values);
        // The update goes to the row of info.id.
        getContentResolver().update(LauncherSettings.Favorites.getContentUri(info.id, false),
                values, null, null);
        // The view is found by its tag and replaced with a new one at the same cells.
        View old = mWorkspace.findViewWithTag(info);
        if (old != null) {
            CellLayout layout = (CellLayout) old.getParent();
            layout.removeView(old);
            mWorkspace.addInScreen(createItemView(info, layout), info.screen, info.cellX,
                    info.cellY, info.spanX, info.spanY);
        }
    }

    /** Opens a folder over the desktop as a flower of its apps. */
    private void openFolder(UserFolderInfo info) {
        // Only one flower folder is open at a time.
        closeFolder();
        mFlowerFolder = FlowerFolderLayout.fromXml(this);
        mFlowerFolder.bind(info, this);
        mFlowerFolder.setIconpackManager(mIconpackManager);
        mFlowerFolder.setApplicationAdapter(sModel.getApplicationsAdapter());
        mDragLayer.addView(mFlowerFolder);
    }

    /** Closes the open flower folder, if there is one. */
    public void closeFolder() {
        if (mFlowerFolder != null) {
            mFlowerFolder.destroy();
            mDragLayer.removeView(mFlowerFolder);
            mFlowerFolder = null;
        }
    }

    /** Closes an open folder panel of a desktop screen. */
    void closeFolder(Folder folder) {
        if (folder != null) {
            ((ViewGroup) folder.getParent()).removeView(folder);
        }
    }

    /** Keys go to the shown content first: the engine may have registered its own BACK. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shown content gets the key first. The activity's own handling runs only when the
        // content does not use it.
        return mSmaxView.getContent(mSmaxView.mCurActiveContent).onKeyEvent(event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer, the screen manager and the folder, whichever are open. super is
        // never called, so back does not leave the home screen.
        if (mSmaxView.mCurActiveContent == SmaxView.CONTENT_ALLPROGRAMS) {
            closeAllApps(true);
        }
        if (mShowingPreviews) {
            dismissPreviews(true);
        }
        closeFolder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            showPreviews();
            return true;
        } else if (item.getItemId() == R.id.menu_task) {
            startActivity(new Intent(this, TaskKiller.class));
            return true;
        } else if (item.getItemId() == R.id.menu_mxsettings) {
            startActivity(new Intent(this, MxSettings.class));
            return true;
        }
        return false;
    }

    /** Opens the screen manager: a thumbnail of each screen over the locked desktop. */
    void showPreviews() {
        // The desktop stays locked while previews show, so long presses on items start nothing.
        lockDesktop();
        ArrayList<CellLayout> screens = new ArrayList<CellLayout>();
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            screens.add((CellLayout) mWorkspace.getChildAt(i));
        }
        mPreview.setCellList(screens);
        mPreview.setDragger(mDragLayer);
        mPreview.setEnabled(true);
        mPreview.setEdit(false);
        mPreview.setVisibility(View.VISIBLE);
        mPreview.show(true);
        mWorkspace.setVisibility(View.INVISIBLE);
        setShowingPreviews(true);
    }

    void dismissPreviews(boolean animated) {
        // Only sets the status; animated is not used.
        mPreview.setStatus(Preview.SENSE_CLOSING);
    }

    void setShowingPreviews(boolean showing) {
        mShowingPreviews = showing;
    }

    void showDesktop() {
        mWorkspace.setVisibility(View.VISIBLE);
    }

    /** Saves the number of desktop screens. */
    void updatePrefScreenNum(int count) {
        MxSettingHelper.setPreferenceStringValue(getString(R.string.key_mx_list_screennum),
                String.valueOf(count), this, MxSettingHelper.MXHOME_PREFERENCE);
    }

    public PageIndicator getDesktopIndicator() {
        return mDesktopIndicator;
    }

    void hideRecentBar() {
        mRecentBar.setVisibility(View.GONE);
    }

    /** Shows the recent-apps bar when key_mx_check_recent is on. */
    void showRecentBar() {
        if (MxSettingHelper.getPreferenceBooleanValue(getString(R.string.key_mx_check_recent),
                this, MxSettingHelper.MXHOME_PREFERENCE,
                Boolean.parseBoolean(getString(R.string.val_mx_check_recent)))) {
            mRecentBar.setVisibility(View.VISIBLE);
            mRecentBar.updateRecent();
        }
    }

    /** Does what a dock action names. */
    public void onAction(View v, int actioncode) {
        switch (actioncode) {
        case LauncherSettings.Favorites.ACTION_TYPE_CALL:
            startActivitySafely(new Intent(Intent.ACTION_DIAL));
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_MESSAGE:
            startActivitySafely(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_MESSAGING));
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_CONTACT:
            startActivitySafely(new Intent(Intent.ACTION_VIEW,
                    ContactsContract.Contacts.CONTENT_URI));
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_ALLAPP:
            mSmaxView.getContentAllPrograms().prepareShowView();
            mSmaxView.getContentAllPrograms().showView();
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_TASK:
            startActivity(new Intent(this, TaskKiller.class));
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_THEME:
            startActivity(new Intent(this, ThemeChangeActivity.class));
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_RECENT:
            mRecentBar.updateVisibility();
            break;
        case LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR:
        case LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR:
            addDockWidget(actioncode);
            break;
        }
    }

    /**
     * Builds the dock: key_mx_list_icon "0" to "2" gives 1 to 3 vertical rows, "3" the rows and
     * direction of key_mx_list_usericon_count and key_mx_list_usericon_direction. A row holding
     * a music or weather widget item shows that widget.
     */
    void bindDock() {
        String where = MxSettingHelper.MXHOME_PREFERENCE;
        String icon = MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_list_icon), this, where,
                getString(R.string.val_mx_list_icon));
        // The values "0" to "2" give 1 to 3 rows, so "2" gives 3 rows.
        int rows = Integer.parseInt(icon) + 1;
        int direction = ScrollLayout.DIRECTION_VERTICAL;
        if ("3".equals(icon)) {
            // For "3", the stored count replaces the 4 computed above.
            rows = Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                    getString(R.string.key_mx_list_usericon_count), this, where,
                    getString(R.string.val_mx_list_usericon_count)));
            direction = Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                    getString(R.string.key_mx_list_usericon_direction), this, where,
                    getString(R.string.val_mx_list_usericon_direction)));
        }
        // Old widgets free what they hold before their rows are removed.
        releaseDockBars();
        mUserIconBar.removeAllViews();
        for (int row = 0; row < rows; row++) {
            mUserIconBar.addView(createDockRow(row), row);
        }
        mUserIconBar.setDirection(direction);
        // A single row does not scroll.
        mUserIconBar.setScrollable(rows > 1);
        mUserIconBar.setUserIconRowNum(rows);
        mUserIconBar.firstScroll(0);
        setDockBackground();
    }

    /**
     * Shows the dock background that key_mx_dockbar_background_style2 names: -1 none, 0 to 3
     * the built-in ones, 4 the user's image, 5 the icon pack's.
     */
    void setDockBackground() {
        // A non-number throws here. -1 and any style not listed leave the dock with no background.
        int style = Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                getString(R.string.key_mx_dockbar_background_style2), this,
                MxSettingHelper.MXHOME_PREFERENCE,
                getString(R.string.val_mx_dockbar_background_style2)));
        Drawable background = null;
        if (style >= 0 && style < DOCKBAR_BACKGROUNDS.length) {
            background = getResources().getDrawable(DOCKBAR_BACKGROUNDS[style]);
        } else if (style == 4) {
            DockBarResourceInfo info = new DockBarResourceInfo();
            LauncherModel.dockbarResourceLoadDatabase(this, info);
            // With no stored image, style 4 shows no background.
            if (info.mBitmap != null) {
                background = new BitmapDrawable(getResources(), info.mBitmap);
            }
        } else if (style == 5) {
            background = mIconpackManager.getDockbarBackground();
        }
        mUserIconBar.setBackgroundDrawable(background);
    }

    private View createDockRow(int row) {
        // The first music or weather item stored for the row decides the row. Any other row gets
        // the normal bar.
        for (ItemInfo item : sModel.getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DOCKBAR
                    && item.screen == row) {
                int action = ActionController.getAction(item);
                if (action == LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR) {
                    return new MusicMenuBar(this, item);
                } else if (action == LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR) {
                    return new WeatherMenuBar(this, item);
                }
            }
        }
        return new DynamicMenuBar(this, row);
    }

    /** Puts the music or weather widget in the current dock row; one of each. */
    private void addDockWidget(int action) {
        // One widget of each kind is allowed across the whole dock, not per row.
        for (ItemInfo item : sModel.getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DOCKBAR
                    && ActionController.getAction(item) == action) {
                Toast.makeText(this, R.string.mx_dockbar_widget_duplicate_add_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ApplicationInfo widget = new ApplicationInfo();
        widget.itemType = LauncherSettings.Favorites.ITEM_TYPE_ACTION;
        widget.intent = ActionController.getActionIntent(action);
        int row = mUserIconBar.getCurrentPosition();
        // The widget takes the whole row; its cell is none of the row's slots.
        LauncherModel.addOrMoveItemInDatabase(this, widget,
                LauncherSettings.Favorites.CONTAINER_DOCKBAR, row, -1, 0);
        sModel.addDesktopItem(widget);
        // The row's view is replaced at the same index.
        mUserIconBar.removeViewAt(row);
        mUserIconBar.addView(createDockRow(row), row);
    }

    public void setDockBarListener(IDockBarListener listener, int id) {
        // id must be 0 to 2, or the array store throws.
        mDockBarListeners[id] = listener;
    }

    private void releaseDockBars() {
        for (int i = 0; i < mDockBarListeners.length; i++) {
            if (mDockBarListeners[i] != null) {
                mDockBarListeners[i].onReleaseResource();
                mDockBarListeners[i] = null;
            }
        }
    }

    public void closeAllApps(boolean animated) {
        mSmaxView.getContentAllPrograms().hideView();
    }

    public void dismissDesktopQuickMenu(View v, DragSource source, Object dragInfo, int dragAction) {
        if (mDesktopQuickMenu != null) {
            mDesktopQuickMenu.dismiss();
            mDesktopQuickMenu = null;
        }
    }

    public boolean onLongClick(View v) {
        // Only items on a desktop screen react to a long press, and only while the desktop is
        // unlocked.
        if (mWorkspace.islock() || !(v.getParent() instanceof CellLayout)) {
            return false;
        }
        if (MxSettingHelper.getPreferenceBooleanValue(
                getString(R.string.key_mx_check_desktopquickmenu), this,
                MxSettingHelper.MXHOME_PREFERENCE,
                Boolean.parseBoolean(getString(R.string.val_mx_check_desktopquickmenu)))) {
            // The menu is shown before the drag starts.
            showDesktopQuickMenu(v);
        }
        mWorkspace.startDrag(v);
        return true;
    }

    /** The fan of buttons around a long-pressed desktop item: info, remove, uninstall, edit. */
    private void showDesktopQuickMenu(final View v) {
        // Closes any quick menu that is already open.
        dismissDesktopQuickMenu(null, null, null, 0);
        final CellLayout layout = (CellLayout) v.getParent();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        final ItemInfo item = (ItemInfo) v.getTag();
        NewQuickMenu menu = new NewQuickMenu(this);
        menu.mCellX = lp.cellX;
        menu.mCellY = lp.cellY;
        menu.mSpanX = lp.cellHSpan;
        menu.mSpanY = lp.cellVSpan;
        menu.mArrayX = layout.getCountX();
        menu.mArrayY = layout.getCountY();
        menu.mCellWidth = layout.getCellWidth();
        menu.mCellHeight = layout.getCellHeight();
        menu.setMenuType(false);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        menu.setAnchor(new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()));
        menu.buttons = new ArrayList<NewQuickMenuButton>();
        // Only apps with an explicit component have a package. The info and uninstall buttons need
        // one.
        final String pkg = item instanceof ApplicationInfo
                && ((ApplicationInfo) item).intent.getComponent() != null
                ? ((ApplicationInfo) item).intent.getComponent().getPackageName() : null;
        if (pkg != null) {
            addQuickMenuButton(menu, R.id.info_button, R.string.quickmenu_text_info,
                    R.drawable.newquickmenu_icon_info, new View.OnClickListener() {
                        public void onClick(View b) {
                            startActivitySafely(new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", pkg, null)));
                        }
                    });
        }
        addQuickMenuButton(menu, R.id.remove_button, R.string.quickmenu_text_remove,
                R.drawable.newquickmenu_icon_remove, new View.OnClickListener() {
                    public void onClick(View b) {
                        // The item leaves the screen, the model and the database.
                        layout.removeView(v);
                        sModel.removeDesktopItem(item);
                        LauncherModel.deleteItemFromDatabase(Launcher.this, item);
                    }
                });
        if (pkg != null) {
            addQuickMenuButton(menu, R.id.uninstall_button, R.string.quickmenu_text_uninstall,
                    R.drawable.newquickmenu_icon_uninstall, new View.OnClickListener() {
                        public void onClick(View b) {
                            startActivitySafely(new Intent(Intent.ACTION_DELETE,
                                    Uri.fromParts("package", pkg, null)));
                        }
                    });
        }
        if (item instanceof ApplicationInfo) {
            addQuickMenuButton(menu, R.id.edit_button, R.string.quickmenu_text_edit,
                    R.drawable.newquickmenu_icon_edit, new View.OnClickListener() {
                        public void onClick(View b) {
                            // Remembered so that onActivityResult knows which item gets the picked
                            // icon.
                            mEditItem = item;
                            startActivityForResult(new Intent(Launcher.this,
                                    IconpackPreviewer.class).putExtra("packagename",
                                    mIconpackManager.getPackage()), REQUEST_PICK_ICON);
                        }
                    });
        }
        menu.show();
        mDesktopQuickMenu = menu;
    }

    private void addQuickMenuButton(NewQuickMenu menu, int id, int text, int icon,
            final View.OnClickListener action) {
        NewQuickMenuButton button = new NewQuickMenuButton(this);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                // The menu closes before the button's action runs.
                dismissDesktopQuickMenu(null, null, null, 0);
                action.onClick(b);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) menu.mWindow.findViewById(R.id.quickmenu_menu_bottom)).addView(button, lp);
        menu.buttons.add(button);
    }

    public void startActivitySafely(Intent intent) {
        // NEW_TASK starts the app in a task of its own.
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
        // Unlike startActivitySafely, failures are thrown to the caller.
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
            // With MATCH_DEFAULT_ONLY, only activities in the DEFAULT category count.
            ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        if (ri == null || ri.activityInfo == null) {
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            // Takes the first match in the order the package manager returns.
            ri = list.isEmpty() ? null : list.get(0);
        }
        if (ri == null) {
            return null;
        }
        // A copy of the intent is made explicit; the given intent is left as it was.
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
        // The stored value is the package before the last '@'; "a.b@c" gives "a.b". A value with
        // no '@' throws.
        return theme.substring(0, theme.lastIndexOf('@'));
    }

    public void onCountChanged(int mode, int count) {
        // Counts go to both the dock and the engine's cover page.
        mUserIconBar.updateCounters(mode, count);
        mSmaxView.getContentGlass().notifyCount(mode, count);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(prefThemes.getKey())) {
            // Only re-reads the stored theme; the theme loads when the launcher is relaunched with
            // MX_Load.
            prefThemes.updateValue();
        } else if (key.equals(getString(R.string.key_mx_list_iconpacks))
                && mIconpackManager.setIconpack(sharedPreferences.getString(key, null))) {
            refreshIcons();
        } else if (key.equals(getString(R.string.key_mx_dockbar_background_style2))) {
            setDockBackground();
        } else if (key.equals(getString(R.string.key_mx_page_indicator_style))) {
            mDesktopIndicator.setIndicatorStyle();
        } else if (key.equals(getString(R.string.key_mx_page_indicator))) {
            mDesktopIndicator.setIndicatorType(Integer.parseInt(
                    sharedPreferences.getString(key, getString(R.string.val_mx_page_indicator))));
        } else if (key.equals(getString(R.string.key_mx_check_recent))) {
            // Hiding first means turning the setting off leaves the bar hidden, and turning it on
            // shows it again.
            hideRecentBar();
            showRecentBar();
        }
    }
}
