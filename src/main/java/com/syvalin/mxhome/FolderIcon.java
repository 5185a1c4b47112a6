/*
 * Shows a user folder as a labelled launcher icon and acts as a drop target for launcher items.
 * fromXml inflates the view and picks its closed and open drawables from one of three sources: a
 * custom icon, an icon resource in another package, or the icon pack manager with built-in folder
 * drawables as fallback. updateItemInfo repeats that choice for an existing view. Each path first
 * decides whether to size the drawable by the folder's cell span on the current workspace screen,
 * and writes the chosen closed drawable back to the folder info. Drag callbacks swap between the
 * open and closed drawables. Dropping or adding an app stores it in the folder and the database,
 * and an observer on the folder's contents rebuilds the pack-based icon when they change.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvalin.mxhome.util.MxResources;
import com.syvalin.mxhome.util.MxToastMaster;

public class FolderIcon extends BubbleTextView implements DropTarget {
    private Launcher mLauncher;
    /**
     * Drawable shown while nothing is dragged over the folder; onDragExit restores it, and the
     * icon-building paths also put it on the view.
     */
    private Drawable mCloseIcon;
    /**
     * Drawable shown by onDragEnter while a drag hovers. For a custom icon it is the same object
     * as mCloseIcon, so hovering leaves the look unchanged.
     */
    private Drawable mOpenIcon;
    /**
     * Folder model this view displays. It is set only by fromXml and updateItemInfo, and
     * acceptDrop, onDrop, addApplication and the observer all read it, so a view must pass through
     * one of those two before it takes drops.
     */
    private UserFolderInfo mInfo;

    /**
     * One observer per icon, created with the view. fromXml registers it on the folder's contents,
     * and its onChanged reads mInfo and mLauncher, which is why fromXml sets those fields before
     * registering.
     */
    private AdapterDataSetObserver mObserver = new AdapterDataSetObserver();

    public FolderIcon(Context context) {
        super(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands out the same observer every time, so callers can unregister exactly the instance that
     * fromXml registered.
     */
    public AdapterDataSetObserver getDataSetObserver() {
        return mObserver;
    }

    /**
     * Builds a FolderIcon for folderInfo from the layout resId without attaching it to group.
     * group only serves to decide scaling; null counts as "scale by span". Side effects:
     * folderInfo.icon is overwritten with the chosen closed drawable (except in the custom-icon
     * path), and the icon's observer is registered on folderInfo.contents.
     */
    static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
                              UserFolderInfo folderInfo) {

        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        // True means "use the drawable at its plain thumbnail size, not sized by spanX/spanY".
        // Example: group is a CellLayout, mResizeUserIcon is false and spans are 1×1, so it
        // becomes true. With spans 2×1, or with mResizeUserIcon true, or with group null, it stays
        // false and the span-based thumbnail is used.
        boolean isNotScaleAction = false;

        if (group != null && !folderInfo.mResizeUserIcon) {
            if ((group instanceof CellLayout)) {
                if ((folderInfo.spanX == 1) && (folderInfo.spanY == 1)) {
                    isNotScaleAction = true;
                }
            } else {
                isNotScaleAction = true;
            }
        }

        // The cell layout of the screen currently shown, not necessarily group, is what every
        // span-based thumbnail call measures against.
        Workspace workspace = launcher.mWorkspace;
        final CellLayout currentCellLayout = (CellLayout) workspace
                .getChildAt(workspace.getCurrentScreen());

        // A custom icon takes priority over iconResource and the icon pack.
        if (folderInfo.customIcon) {
            Drawable folderIcon = null;

            // The unscaled custom icon is used as-is with no thumbnail call. Only the scaled case
            // rebuilds it.
            if (isNotScaleAction) {
                folderIcon = folderInfo.icon;
            } else {
                if (group instanceof CellLayout) {

                    folderIcon = Utilities.createIconThumbnail(folderInfo.icon, launcher,
                            folderInfo.spanX, folderInfo.spanY, currentCellLayout);

                } else {
                    // Reached only when group is null or group is not a CellLayout while
                    // mResizeUserIcon is true. A 1.0×1.0 span is passed here in place of the
                    // folder's own spans.
                    folderIcon = Utilities.createIconThumbnail(folderInfo.icon, launcher, 1.0F, 1.0F,
                            currentCellLayout);

                }
            }

            // Open and closed share one drawable, so dragging over a custom-icon folder shows no
            // change.
            icon.mCloseIcon = folderIcon;
            icon.mOpenIcon = folderIcon;
            icon.setCompoundDrawablesWithIntrinsicBounds(null, folderIcon, null, null);
        } else if (folderInfo.iconResource != null) {
            Intent.ShortcutIconResource resinfo = folderInfo.iconResource;
            final PackageManager packageManager = launcher.getPackageManager();
            MxResources resources = null;
            Drawable folderIcon = null;

            // If the package is not installed, the exception is only printed and resources stays
            // null, which drops into the icon-pack path below.
            try {
                resources = new MxResources(packageManager
                        .getResourcesForApplication(resinfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (resources != null) {
                // With null type and package, getIdentifier expects a fully qualified name, so
                // resourceName must already carry its package and type.
                final int id = resources.getIdentifier(resinfo.resourceName, null, null);

                if (isNotScaleAction) {
                    folderIcon = Utilities.createIconThumbnail(resources.getDrawable(id), launcher);
                } else {
                    folderIcon = Utilities.createIconThumbnail(resources.getDrawable(id),
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }

                // The open-state drawable is looked up by appending "_open" to the same resource
                // name, e.g. "pkg:drawable/folder" becomes "pkg:drawable/folder_open".
                final int idO = resources.getIdentifier(resinfo.resourceName + "_open", null, null);
                Drawable folderIconOpen = null;

                if (isNotScaleAction) {
                    folderIconOpen = Utilities.createIconThumbnail(resources.getDrawable(idO),
                            launcher);
                } else {
                    folderIconOpen = Utilities.createIconThumbnail(resources.getDrawable(idO),
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }

                icon.mCloseIcon = folderIcon;
                icon.mOpenIcon = folderIconOpen;
                icon.setCompoundDrawablesWithIntrinsicBounds(null, folderIcon, null, null);
                // Storing the thumbnail keeps the model's icon equal to what the view shows.
                folderInfo.icon = folderIcon;
            } else {
                // Fills folderInfo.icons from the icon pack for this folder. The null test right
                // after decides between pack-based and built-in drawables.
                launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);
                // No pack icons: fall back to the app's own closed and open folder drawables,
                // sized the same way as the other paths.
                if (folderInfo.icons == null) {
                    MxResources myResources = new MxResources(launcher.getResources());
                    Drawable fallbackFolderIcon = myResources
                            .getDrawable(R.drawable.ic_launcher_folder);
                    if (isNotScaleAction) {
                        fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon, launcher);
                    } else {
                        fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon,
                                launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                    }
                    icon.mCloseIcon = fallbackFolderIcon;
                    // The open drawable is built with the same scaling choice as the closed one,
                    // so the two match in size when onDragEnter swaps them.
                    icon.mOpenIcon = isNotScaleAction ? Utilities.createIconThumbnail(
                            myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher)
                            : Utilities.createIconThumbnail(
                                    myResources.getDrawable(R.drawable.ic_launcher_folder_open),
                                    launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                    icon.setCompoundDrawablesWithIntrinsicBounds(null, fallbackFolderIcon, null,
                            null);
                } else {
                    // The manager builds both states from folderInfo.icons. The flag is inverted
                    // because it asks "scale?" while isNotScaleAction means "don't scale".
                    icon.mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                    icon.mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                    icon.setCompoundDrawablesWithIntrinsicBounds(null, icon.mCloseIcon, null, null);
                }
                // Runs for both the fallback and the pack result, so folderInfo.icon always ends
                // up as the drawable set on the view.
                folderInfo.icon = icon.mCloseIcon;
            }

        } else {
            // Neither a custom icon nor a resource: go straight to the icon pack, with the same
            // fallback as the unresolved-resource case above.
            launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);
            if (folderInfo.icons == null) {
                MxResources myResources = new MxResources(launcher.getResources());
                Drawable fallbackFolderIcon = myResources
                        .getDrawable(R.drawable.ic_launcher_folder);
                if (isNotScaleAction) {
                    fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon, launcher);
                } else {
                    fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon,
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }
                icon.mCloseIcon = fallbackFolderIcon;
                icon.mOpenIcon = isNotScaleAction ? Utilities.createIconThumbnail(
                        myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher)
                        : Utilities.createIconThumbnail(
                                myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher,
                                folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                icon.setCompoundDrawablesWithIntrinsicBounds(null, fallbackFolderIcon, null, null);
            } else {
                icon.mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                icon.mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                icon.setCompoundDrawablesWithIntrinsicBounds(null, icon.mCloseIcon, null, null);
            }
            folderInfo.icon = icon.mCloseIcon;
        }

        // The tag lets click handling, delegated to the launcher, recover the folder model from
        // the clicked view.
        icon.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;

        // Registered last, after mInfo and mLauncher are set, because the observer's onChanged
        // dereferences both.
        folderInfo.contents.registerDataSetObserver(icon.getDataSetObserver());

        return icon;
    }

    /**
     * Rebuilds this view's drawables for folderInfo after its settings change, using the same
     * three-way source choice as fromXml. Unlike fromXml, it takes the scaling decision from the
     * current parent, and it sets neither text nor click listener and does not register the
     * observer again.
     */
    public void updateItemInfo(Launcher launcher, UserFolderInfo folderInfo) {
        Drawable folderIconCloseUpdate = null;
        Drawable folderIconOpenUpdate = null;
        boolean isNotScaleAction = false;

        // Same rule as in fromXml, but getParent() stands in for group. A detached view (null
        // parent) is therefore always scaled by span.
        if (getParent() != null && !folderInfo.mResizeUserIcon) {
            if ((getParent() instanceof CellLayout)) {
                if ((folderInfo.spanX == 1) && (folderInfo.spanY == 1)) {
                    isNotScaleAction = true;
                }
            } else {
                isNotScaleAction = true;
            }
        }

        Workspace workspace = launcher.mWorkspace;
        final CellLayout currentCellLayout = (CellLayout) workspace
                .getChildAt(workspace.getCurrentScreen());

        if (folderInfo.customIcon) {
            // Starts from mIcon_Ori rather than folderInfo.icon, because folderInfo.icon is
            // overwritten below with the scaled result. Rescaling from it would shrink an
            // already-made thumbnail. A null mIcon_Ori leaves the view and model as they were.
            if (folderInfo.mIcon_Ori != null) {
                if (isNotScaleAction) {
                    folderIconCloseUpdate = folderInfo.mIcon_Ori;
                } else {
                    folderIconCloseUpdate = Utilities.createIconThumbnail(folderInfo.mIcon_Ori,
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }
                mCloseIcon = folderIconCloseUpdate;
                mOpenIcon = folderIconCloseUpdate;
                setCompoundDrawablesWithIntrinsicBounds(null, folderIconCloseUpdate, null, null);
                folderInfo.icon = folderIconCloseUpdate;
            }
        } else if (folderInfo.iconResource != null) {
            Intent.ShortcutIconResource resinfo = folderInfo.iconResource;
            final PackageManager packageManager = launcher.getPackageManager();
            MxResources resources = null;

            // A missing package only logs, and then the pack or fallback path below is used
            // instead.
            try {
                resources = new MxResources(packageManager
                        .getResourcesForApplication(resinfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Resource found: closed and "_open" drawables come from the other package, as in
            // fromXml.
            if (resources != null) {
                final int id = resources.getIdentifier(resinfo.resourceName, null, null);

                if (isNotScaleAction) {
                    folderIconCloseUpdate = Utilities.createIconThumbnail(
                            resources.getDrawable(id), launcher);
                } else {
                    folderIconCloseUpdate = Utilities.createIconThumbnail(
                            resources.getDrawable(id), launcher, folderInfo.spanX,
                            folderInfo.spanY, currentCellLayout);
                }

                final int idO = resources.getIdentifier(resinfo.resourceName + "_open", null, null);

                if (isNotScaleAction) {
                    folderIconOpenUpdate = Utilities.createIconThumbnail(resources.getDrawable(idO),
                            launcher);
                } else {
                    folderIconOpenUpdate = Utilities.createIconThumbnail(resources.getDrawable(idO),
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }

                mCloseIcon = folderIconCloseUpdate;
                mOpenIcon = folderIconOpenUpdate;
                setCompoundDrawablesWithIntrinsicBounds(null, folderIconCloseUpdate, null, null);
                folderInfo.icon = folderIconCloseUpdate;
            } else {
                // Pack or built-in fallback, same as the matching branch of fromXml but writing
                // this view's fields.
                launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);
                if (folderInfo.icons == null) {
                    MxResources myResources = new MxResources(launcher.getResources());
                    Drawable fallbackFolderIcon = myResources
                            .getDrawable(R.drawable.ic_launcher_folder);
                    if (isNotScaleAction) {
                        fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon, launcher);
                    } else {
                        fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon,
                                launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                    }
                    mCloseIcon = fallbackFolderIcon;
                    mOpenIcon = isNotScaleAction ? Utilities.createIconThumbnail(
                            myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher)
                            : Utilities.createIconThumbnail(
                                    myResources.getDrawable(R.drawable.ic_launcher_folder_open),
                                    launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                    setCompoundDrawablesWithIntrinsicBounds(null, fallbackFolderIcon, null, null);
                } else {
                    mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                    mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                    setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
                }
                folderInfo.icon = mCloseIcon;
            }
        } else {
            launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);
            if (folderInfo.icons == null) {
                MxResources myResources = new MxResources(launcher.getResources());
                Drawable fallbackFolderIcon = myResources
                        .getDrawable(R.drawable.ic_launcher_folder);
                if (isNotScaleAction) {
                    fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon, launcher);
                } else {
                    fallbackFolderIcon = Utilities.createIconThumbnail(fallbackFolderIcon,
                            launcher, folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                }
                mCloseIcon = fallbackFolderIcon;
                mOpenIcon = isNotScaleAction ? Utilities.createIconThumbnail(
                        myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher)
                        : Utilities.createIconThumbnail(
                                myResources.getDrawable(R.drawable.ic_launcher_folder_open), launcher,
                                folderInfo.spanX, folderInfo.spanY, currentCellLayout);
                setCompoundDrawablesWithIntrinsicBounds(null, fallbackFolderIcon, null, null);
            } else {
                mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
            }
            // Keeps the model's icon in step with the closed drawable just set.
            folderInfo.icon = mCloseIcon;
        }

        // The tag and fields are refreshed so later clicks, drops and observer callbacks see this
        // folderInfo.
        setTag(folderInfo);
        mInfo = folderInfo;
        mLauncher = launcher;
    }

    /**
     * Refuses anything that isn't an ItemInfo. For an ApplicationInfo it also enforces a size
     * limit and refuses duplicates, showing a toast in each case before the type and container
     * check below.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                              Object dragInfo) {
        if (!(dragInfo instanceof ItemInfo)) {
            return false;
        }

        final ItemInfo info = (ItemInfo) dragInfo;
        final int itemType = info.itemType;

        if (dragInfo instanceof ApplicationInfo) {
            ApplicationInfo appInfo = (ApplicationInfo) dragInfo;
            ApplicationsAdapter adapter = mInfo.contents;

            // A folder already holding 10 or more items refuses app drops, e.g. count 10 →
            // refused, count 9 → allowed.
            if (adapter.getCount() >= 10) {
                MxToastMaster.makeText(mContext,
                        mContext.getString(R.string.folder_selected_max_msg), 0, false).show();

                return false;
            }

            // Duplicate test: when the dragged intent has a component, only items whose component
            // is non-null and equal match. Otherwise the whole intents are compared with
            // filterEquals, which looks at action, data, type, package, component and categories
            // but not extras.
            for(int i=0; i < adapter.getCount(); i++) {

                // use component!
                if (appInfo.intent != null && appInfo.intent.getComponent() != null) {
                    if (adapter.getItem(i).intent.getComponent() != null &&
                            adapter.getItem(i).intent.getComponent().equals(appInfo.intent.getComponent())) {
                        MxToastMaster.makeText(mContext,
                                mContext.getString(R.string.folder_not_drop), 0,
                                false).show();

                        return false;
                    }
                } else if (adapter.getItem(i).intent.filterEquals(appInfo.intent)) {
                    MxToastMaster.makeText(mContext,
                            mContext.getString(R.string.folder_not_drop), 0,
                            false).show();

                    return false;
                }
            }

        }

        // Only applications, shortcuts and actions are accepted. An item that already belongs to
        // this folder is refused, so dropping it back onto its own folder does nothing.
        return (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_ACTION)
                && info.container != mInfo.id;
    }

    /**
     * Returns no rectangle, so no specific drop location is offered for this target.
     */
    public Rect estimateDropLocation(DragSource dragSource, int x, int y, int xOffset, int yOffset,
                                     Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // The quick menu is dismissed only for drags that come from another source, not from this
        // icon itself.
        if (source != this) {
            mLauncher.dismissDesktopQuickMenu(null, source, dragInfo, 0);
        }

        // Relies on acceptDrop having let the item through, and the cast assumes the dropped item
        // is an ApplicationInfo.
        final ApplicationInfo item = (ApplicationInfo) dragInfo;

        mInfo.add(item);
        // Persists the item with this folder as its container. Screen and cell coordinates are
        // written as 0, since items inside a folder have no grid position.
        LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, 0, 0);

        // A custom icon does not depend on the contents, so it is left as it is.
        if (!mInfo.customIcon) {
            UserFolderInfo folderInfo = mInfo;
            Launcher launcher = mLauncher;
            boolean isNotScaleAction = false;

            launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);

            // Unlike fromXml and updateItemInfo, mResizeUserIcon is not consulted here: a
            // CellLayout parent with a 1×1 span, or any non-CellLayout parent, gives the unscaled
            // thumbnail.
            if (getParent() != null) {
                if ((getParent() instanceof CellLayout)) {
                    if ((folderInfo.spanX == 1) && (folderInfo.spanY == 1)) {
                        isNotScaleAction = true;
                    }
                } else {
                    isNotScaleAction = true;
                }
            }

            // If the pack has no icons for this folder, the current drawables stay in place.
            if (folderInfo.icons != null) {
                Workspace workspace = launcher.mWorkspace;
                final CellLayout currentCellLayout = (CellLayout) workspace
                        .getChildAt(workspace.getCurrentScreen());

                mCloseIcon= launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction, currentCellLayout);
                setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
                folderInfo.icon = mCloseIcon;
            }
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                            Object dragInfo) {
        // Shows the open state while a drag hovers, as feedback that the folder is a target.
        setCompoundDrawablesWithIntrinsicBounds(null, mOpenIcon, null, null);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                           Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                           Object dragInfo) {
        // Restores the closed state when the drag leaves without dropping.
        setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
    }

    /**
     * Adds appInfo to this folder without any drag: it persists the item with folder-level
     * coordinates 0,0,0 and rebuilds the pack-based icon exactly as onDrop does. No size or
     * duplicate check is made here.
     */
    public void addApplication(final ApplicationInfo appInfo) {
        UserFolderInfo folderInfo = mInfo;

        folderInfo.add(appInfo);
        LauncherModel.addOrMoveItemInDatabase(mLauncher, appInfo, folderInfo.id,
                0, 0, 0);

        if (!folderInfo.customIcon) {
            Launcher launcher = mLauncher;
            boolean isNotScaleAction = false;

            launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);

            if (getParent() != null) {
                if ((getParent() instanceof CellLayout)) {
                    if ((folderInfo.spanX == 1) && (folderInfo.spanY == 1)) {
                        isNotScaleAction = true;
                    }
                } else {
                    isNotScaleAction = true;
                }
            }

            if (folderInfo.icons != null) {
                Workspace workspace = launcher.mWorkspace;
                final CellLayout currentCellLayout = (CellLayout) workspace
                        .getChildAt(workspace.getCurrentScreen());

                mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction,
                        currentCellLayout);
                mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                        folderInfo.icons, launcher, folderInfo, !isNotScaleAction,
                        currentCellLayout);
                setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
                folderInfo.icon = mCloseIcon;
            }

        }
    }

    /**
     * Inner class, so it reads the enclosing icon's mInfo and mLauncher and redraws that view when
     * the folder's contents adapter reports a change.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // mInfo is read at callback time, so the observer follows whatever folder
            // updateItemInfo last assigned.
            UserFolderInfo folderInfo = mInfo;
            boolean isNotScaleAction = false;

            if (!folderInfo.customIcon) {
                Launcher launcher = mLauncher;

                launcher.mIconpackManager.getUserFolderIcon(launcher, folderInfo);

                // Same parent-based scaling rule as onDrop, ignoring mResizeUserIcon.
                if (getParent() != null) {
                    if ((getParent() instanceof CellLayout)) {
                        if ((folderInfo.spanX == 1) && (folderInfo.spanY == 1)) {
                            isNotScaleAction = true;
                        }
                    } else {
                        isNotScaleAction = true;
                    }
                }

                if (folderInfo.icons != null) {
                    Workspace workspace = launcher.mWorkspace;
                    final CellLayout currentCellLayout = (CellLayout) workspace
                            .getChildAt(workspace.getCurrentScreen());

                    mCloseIcon = launcher.mIconpackManager.createUserFolderIconThumbnailClose(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction,
                            currentCellLayout);
                    mOpenIcon = launcher.mIconpackManager.createUserFolderIconThumbnailOpen(
                            folderInfo.icons, launcher, folderInfo, !isNotScaleAction,
                            currentCellLayout);

                    setCompoundDrawablesWithIntrinsicBounds(null, mCloseIcon, null, null);
                    folderInfo.icon = mCloseIcon;
                }
            }
        }

        /**
         * Invalidation is ignored; only onChanged redraws the icon.
         */
        @Override
        public void onInvalidated() {
        }
    }
}
