/*
 * A trash zone that is both drag listener and drop target: it appears when a drag starts, hides
 * when it ends, shows as selected while an item hovers over it, and accepts every drop. A dropped
 * item leaves the model's desktop list and its database row; an item never stored is left alone.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The trash shown while an item is dragged: an item dropped on it leaves the desktop and the
 * database.
 */
public class DeleteZone extends ImageView implements DropTarget, DragController.DragListener {

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the zone for a drag that starts. */
    public void startDrag(View v, DragSource source, Object info, int dragAction) {
        setVisibility(VISIBLE);
    }

    public void onDragStart(View v, DragSource source, Object info, int dragAction) {
        startDrag(v, source, info, dragAction);
    }

    public void onDragEnd() {
        setVisibility(GONE);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        return true;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        // -1 is ItemInfo's default id, so the item has no row to delete.
        if (item.id == -1) {
            return;
        }
        Launcher.getModel().removeDesktopItem(item);
        // For a folder this also deletes the rows of the apps inside it.
        LauncherModel.deleteItemFromDatabase(getContext(), item);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        setSelected(true);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        setSelected(false);
    }
}
