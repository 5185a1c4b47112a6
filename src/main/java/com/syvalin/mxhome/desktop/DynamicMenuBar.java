package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.Utilities;

/**
 * One dock row: a slot for each cell of the row, holding the dock item the model has there, or
 * an empty action (0) where it has none.
 */
public class DynamicMenuBar extends StaticMenuBar {
    /**
     * One slot per dock cell; items with cellX outside 0..4 are not shown.
     */
    public static final int SLOT_COUNT = 5;

    /** The row's tag: which dock row it is. */
    public static class MenuPageInfo {
        public int screen;
    }

    private final Launcher mLauncher;

    public DynamicMenuBar(Context context, int rowPosition) {
        super(context);
        mLauncher = (Launcher) context;
        MenuPageInfo page = new MenuPageInfo();
        page.screen = rowPosition;
        // The tag is set before any slot is made, since emptyItem reads the row from it.
        setTag(page);
        ItemInfo[] slots = new ItemInfo[SLOT_COUNT];
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DOCKBAR
                    && item.screen == rowPosition && item.cellX >= 0 && item.cellX < SLOT_COUNT) {
                // If two items share a cell, the later one in the model wins.
                slots[item.cellX] = item;
            }
        }
        for (int x = 0; x < SLOT_COUNT; x++) {
            addView(makeSlot(slots[x] != null ? slots[x] : emptyItem(x)), x, slotParams());
        }
    }

    private static LinearLayout.LayoutParams slotParams() {
        // Width 0 with weight 1 shares the row equally among the slots.
        return new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    private ApplicationInfo emptyItem(int cellX) {
        ApplicationInfo info = new ApplicationInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_ACTION;
        info.container = LauncherSettings.Favorites.CONTAINER_DOCKBAR;
        info.screen = ((MenuPageInfo) getTag()).screen;
        info.cellX = cellX;
        info.cellY = 0;
        // Action 0 marks the slot as empty.
        info.intent = ActionController.getActionIntent(0);
        return info;
    }

    /** The slot view of a dock item: a folder icon, or an icon slot. */
    private View makeSlot(ItemInfo info) {
        if (!(info instanceof ApplicationInfo)) {
            return mLauncher.createItemView(info, this);
        }
        ApplicationInfo app = (ApplicationInfo) info;
        // The icon is loaded once and kept on the item.
        if (app.icon == null) {
            app.icon = ActionController.isActionType(app)
                    ? Utilities.createIconThumbnail(ActionController.getActionIcon(mLauncher, app),
                            mLauncher)
                    : Launcher.getModel().getApplicationInfoIcon(mLauncher.getPackageManager(), app);
        }
        IconView slot = new IconView(mLauncher);
        slot.updateItemInfo(app, 0, 0, 0, 0, false);
        return slot;
    }

    /** Puts an empty slot where a removed slot was. */
    public void setEmptyView(View removedChild) {
        int cellX = ((ItemInfo) removedChild.getTag()).cellX;
        // The index is clamped so addView does not throw when fewer slots remain: removing slot 4
        // leaves 4 children, giving index 4.
        addView(makeSlot(emptyItem(cellX)), Math.min(cellX, getChildCount()), slotParams());
    }

    /** Puts the view of a dropped item in place of the slot that held oldTag, and returns it. */
    public View onDropExternal(Object oldTag, ItemInfo info) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matches the tag by identity, not equals; returns null when no slot holds oldTag.
            if (getChildAt(i).getTag() == oldTag) {
                removeViewAt(i);
                View view = makeSlot(info);
                addView(view, i, slotParams());
                return view;
            }
        }
        return null;
    }
}
