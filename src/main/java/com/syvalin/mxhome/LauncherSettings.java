package com.syvalin.mxhome;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherSettings {
	/**
	 * Column names shared by every launcher table; the _ID column comes from BaseColumns.
	 */
	interface BaseLauncherColumns extends BaseColumns {
		/**
		 * Descriptive name of the item.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		static final String TITLE = "title";

		/**
		 * The type of the item
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		static final String ITEM_TYPE = "itemType";

		/**
		 * Item type values stored in the ITEM_TYPE column; Favorites adds more after these.
		 */
		static final int ITEM_TYPE_APPLICATION = 0;
		static final int ITEM_TYPE_SHORTCUT = 1;

		/**
		 * The shortcut's icon.
		 * <P>
		 * Type: BLOB
		 * </P>
		 */
		static final String ICON = "icon";

		/**
		 * The package name of the icon resource to load.
		 * <p>
		 * Type: TEXT
		 * </p>
		 */
		static final String ICON_PACKAGE = "iconPackage";

		/**
		 * The resource name of this icon resource.
		 * <p>
		 * Type: TEXT
		 * </p>
		 */
		static final String ICON_RESOURCE = "iconResource";
		/**
		 * The icon type
		 * <p>
		 * Type: INTEGER
		 * </p>
		 * {@link #ICON_TYPE_DEFAULT}
		 * {@link #ICON_TYPE_RESOURCE}
		 * {@link #ICON_TYPE_BITMAP}
		 * {@link #ICON_TYPE_SIS}
		 */

		static final String ICON_TYPE = "iconType";
		/**
		 * The icon type is default icon
		 */
		static final int ICON_TYPE_DEFAULT = 0;
		/**
		 * The icon type is resource icon
		 */
		static final int ICON_TYPE_RESOURCE = 1;
		/**
		 * The icon type is bitmap icon
		 */
		static final int ICON_TYPE_BITMAP = 2;

		/**
		 * Icon stored as SIS data; written together with the SIS column.
		 */
		static final int ICON_TYPE_SIS = 3;		
		/**
		 * The icon type is bitmap icon which can be resized while storing
		 */
		static final int ICON_TYPE_USERBITMAP = 4;
		/**
		 * Tile type.
		 * <p>Type : INTEGER</p>
		 */
		static final String ICON_VIEW_TYPE = "iconViewType";
		/**@hide*/
		static final int ICON_VIEW_TYPE_DEFAULT = 0;
		/**@hide*/
		static final int ICON_VIEW_TYPE_TILE = 1;
		/**
		 * The intent of the item, stored as a URI string.
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		static final String INTENT = "intent";

		/**
		 * Column holding an integer animation setting, as LiveFolderInfo writes it.
		 */
		static final String ANIMATION = "animation";

		/**
		 * Column holding the raw SIS byte data.
		 */
		static final String SIS = "sis";
		/**
		 * Folder position type.
		 * <p>Type : INTEGER</p>
		 */
		static final String FOLDER_POSITION = "folderPosition";
	}

	/**
	 * Table of installed applications; notify=false in the URI asks the provider not to send
	 * change notifications.
	 */
	static final class Applications implements BaseLauncherColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/applications?notify=true");

		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/applications?notify=false");

		/**
		 * Row URI built from the id, for example id 7 with notify true gives
		 * .../applications/7?notify=true.
		 */
		static Uri getContentUri(long id, boolean notify) {
			return Uri
					.parse("content://com.syvalin.mxhome.launcher.settings/applications/"
							+ id + "?notify=" + notify);
		}

		/**
		 * Package name of the application.
		 * <p>
		 * Type : TEXT
		 * </p>
		 */
		static final String PACKAGENAME = "packageName";
		
		static final String GROUP = "groupid";
		
		static final String COMPONENT = "component";
	}
	
	/**
	 * Table of dock bar resources, using the same notify query parameter as the other tables.
	 */
	public final static class DockBarResource implements BaseLauncherColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/dockbar_resource?notify=true");

		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/dockbar_resource?notify=false");

		static Uri getContentUri(long id, boolean notify) {
			return Uri
					.parse("content://com.syvalin.mxhome.launcher.settings/dockbar_resource/"
							+ id + "?notify=" + notify);
		}

		static final String RESOURCE = "resource";

	}	

	public final static class Favorites implements BaseLauncherColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/favorites?notify=true");

		/**
		 * The content:// style URL for this table. When this Uri is used, no
		 * notification is sent if the content changes.
		 */
		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
				.parse("content://com.syvalin.mxhome.launcher.settings/favorites?notify=false");

		/**
		 * The content:// style URL for a given row, identified by its id.
		 * 
		 * @param id
		 *            The row id.
		 * @param notify
		 *            True to send a notification is the content changes.
		 * 
		 * @return The unique content URL for the specified row.
		 */
		public static Uri getContentUri(long id, boolean notify) {
			// For example id 12 with notify false gives .../favorites/12?notify=false.
			return Uri
					.parse("content://com.syvalin.mxhome.launcher.settings/favorites/"
							+ id + "?notify=" + notify);
		}

		/**
		 * The container holding the favorite
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String CONTAINER = "container";

		public static final String APPWIDGET_ID = "appWidgetId";

		/**
		 * The screen holding the favorite (if container is CONTAINER_DESKTOP)
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SCREEN = "screen";

		/**
		 * The X coordinate of the cell holding the favorite
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String CELLX = "cellX";

		/**
		 * The Y coordinate of the cell holding the favorite
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String CELLY = "cellY";

		/**
		 * The X span of the cell holding the favorite
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SPANX = "spanX";

		/**
		 * The Y span of the cell holding the favorite
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SPANY = "spanY";

		/**
		 * Indicates whether this favorite is an intent or a shortcut.
		 * 
		 * <P>
		 * Type: INTEGER
		 * </P>
		 * 
		 * @deprecated All shortcuts should have an intent.
		 */
		@Deprecated
		public static final String IS_SHORTCUT = "isShortcut";

		/**
		 * The URI associated with the favorite. It is used, for instance, by
		 * live folders to associate with the content provider.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String URI = "uri";

		/**
		 * The display mode if the item is a live folder.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 * 
		 * @see android.provider.LiveFolders#DISPLAY_MODE_GRID
		 * @see android.provider.LiveFolders#DISPLAY_MODE_LIST
		 */
		public static final String DISPLAY_MODE = "displayMode";
		
		/**
		 * Values for the action type of ITEM_TYPE_ACTION items.
		 */
		public static final int ACTION_TYPE_NOACTION = 0;
		
		public static final int ACTION_TYPE_CALL = 1;
		
		public static final int ACTION_TYPE_MESSAGE = 2;
		
		public static final int ACTION_TYPE_CONTACT = 3;
		
		public static final int ACTION_TYPE_ALLAPP = 4;
		
		public static final int ACTION_TYPE_TASK = 5;
		
		public static final int ACTION_TYPE_THEME = 6;
		
		public static final int ACTION_TYPE_MUSIC_DOCKBAR = 7;
		
		public static final int ACTION_TYPE_WEATHER_DOCKBAR = 8;

		public static final int ACTION_TYPE_RECENT = 9;
		
		/**
		 * Equal to ACTION_TYPE_ALLAPP, not to the highest action value, which is 9.
		 */
		public static final int ACTION_TYPE_LAST = 4;
		
		/**
		 * The favorite is a user album
		 */
		public static final int ITEM_TYPE_USER_FOLDER = 2;

		/**
		 * The favorite is a live folder
		 */
		public static final int ITEM_TYPE_LIVE_FOLDER = 3;

		/**
		 * The favorite is a widget of app
		 */
		public static final int ITEM_TYPE_APPWIDGET = 4;

		/**
		 * The favorite is a dock bar item
		 * @hide
		 */
		public static final int ITEM_TYPE_DOCKBAR = 5;
		
		/**
		 * The favorite is for action
		 * @hide
		 */
		
		public static final int ITEM_TYPE_ACTION = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION + 2000;
		
		/**
		 * The favorite is a clock widget.
		 */
		public static final int ITEM_TYPE_WIDGET_CLOCK = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION + 1000;
		
		/**
		 * The favorite is a search widget.
		 */
		public static final int ITEM_TYPE_WIDGET_SEARCH = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION + 1001;
		
		/**
		 * The favorite is a photo frame widget.
		 */
		public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION + 1002;
		
		/**
		 * The favorite is a smax widget.
		 */
		public static final int ITEM_TYPE_WIDGET_SMAXWIDGET = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION + 1004;
		
		/**
		 * The favorite is contained in the desktop.
		 */
		public static final int CONTAINER_DESKTOP = -100;
		
		
		/**
		 * Gives -200, so dock bar items never share a container value with desktop items at -100.
		 */
		public static final int CONTAINER_DOCKBAR = CONTAINER_DESKTOP - 100;
	};
}
