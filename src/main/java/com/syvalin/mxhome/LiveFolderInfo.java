/*
 * Holds a live folder's data and turns it into ContentValues for the favorites table.
 * onAddToDatabase writes title, uri, animation, display mode and an optional base intent, then
 * picks the icon columns: bitmap data when customIcon is set, otherwise a resource icon. If
 * sisIcon is set, it then overwrites the icon type with ICON_TYPE_SIS and adds the sis data.
 * set_ResizeResource switches between keeping a copy of the current icon and clearing it.
 */
package com.syvalin.mxhome;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Represents a live folder.
 */
public class LiveFolderInfo extends FolderInfo {
    /**
     * The base intent if needed.
     */
    Intent baseIntent;

    /**
     * The live folder content provided by this URI.
     */
    Uri uri;

    /**
     * The type of display.  
     */
    int displayMode;
    
    public int animation = 0;
    
    Drawable icon;
    
    boolean filtered;
    
    boolean customIcon;
    
    boolean userIcon;

    /**@hide*/
    boolean mResizeUserIcon;
    
    Intent.ShortcutIconResource iconResource;

    /**@hide*/
    public byte[] sis;
    /**@hide*/
    public boolean sisIcon = false;
    /**@hide*/
    Drawable mIcon_Ori;
    
    /** @hide */ 
    public boolean mTileIcon;
    
    /**
     * Every new instance is typed as a live folder (value 3).
     */
    LiveFolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_LIVE_FOLDER;
    }
    
    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // title and uri must be non-null here, since toString is called on both.
        values.put(LauncherSettings.Favorites.TITLE, title.toString());
        values.put(LauncherSettings.Favorites.URI, uri.toString());
        values.put(LauncherSettings.Favorites.ANIMATION, animation);
        if (baseIntent != null) {
            values.put(LauncherSettings.Favorites.INTENT, baseIntent.toUri(0));
        }
        values.put(LauncherSettings.Favorites.DISPLAY_MODE, displayMode);
        if(customIcon){
        	// Type 4 when mResizeUserIcon is set, otherwise 2.
        	values.put(LauncherSettings.Favorites.ICON_TYPE, mResizeUserIcon ? LauncherSettings.BaseLauncherColumns.ICON_TYPE_USERBITMAP : LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
        	
        	
        	// With customIcon set, icon must be a FastBitmapDrawable or this cast throws
        	// ClassCastException.
        	Bitmap bitmap = ((FastBitmapDrawable) icon).getBitmap();
        	super.writeBitmap(values, bitmap);
        }else{
        	values.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.BaseLauncherColumns.ICON_TYPE_RESOURCE);
        	// Without an iconResource only the type is written, with no package or resource name.
        	if (iconResource != null) {
        		values.put(LauncherSettings.Favorites.ICON_PACKAGE, iconResource.packageName);
        		values.put(LauncherSettings.Favorites.ICON_RESOURCE, iconResource.resourceName);
        	}
        }
        
        // The put reuses the ICON_TYPE key, so a custom bitmap icon with sisIcon set ends with
        // type 3; columns added earlier by writeBitmap are not removed.
        if(sisIcon){        	
        	values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE, LauncherSettings.BaseLauncherColumns.ICON_TYPE_SIS);        	
        	super.writeSIS(values, sis);
        }
    }
    
    /** @hide */
    public void set_ResizeResource(){
    	// First call saves the current icon, the next clears it, and so on.
    	if(mIcon_Ori==null){
    		mIcon_Ori = icon;
    	}else{
    		mIcon_Ori = null;
    	}
    }
}
