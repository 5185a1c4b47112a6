/*
 * Gives each built-in launcher action an integer code carried in an intent whose data URI is
 * "action:<code>", and turns that code back into an icon, a label or a call to registered
 * listeners. The static helpers build and read these intents and fill in ApplicationInfo items
 * marked with the action item type. Icons come from the Launcher's icon pack first and fall back
 * to built-in drawables chosen by code. Instances hold a list of ActionListener callbacks;
 * startAction reads the code from an intent and passes it to each of them.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.util.MxResources;

import java.util.ArrayList;

public class ActionController extends Object {	
	static final String LOG_TAG = "MXHome";
	/**
	 * Intent action set on every intent that getActionIntent builds.
	 */
	public static final String ACTION_CUSTOMACTION = "com.syvalin.mxhome.action.CUSTOMACTION";
	/**
	 * Receives the numeric action code parsed from an action intent, together with the view that
	 * started it.
	 */
	public interface ActionListener {
		public void onAction(View v, int actioncode);
	}
	
	public static int getActionCount() {
		return 5;
	}
	
	/**
	 * Registered listeners in registration order; setActionListener keeps at most one entry per
	 * instance, compared by identity.
	 */
	ArrayList<ActionListener> mCallbacks = new ArrayList<ActionListener>();
	
	public static boolean isActionType(ItemInfo info) {
		return info.itemType == LauncherSettings.Favorites.ITEM_TYPE_ACTION;
	}
	
	public static int getAction(ItemInfo info) {
		// Non-action items give -1 without reading their intent. Action items must be
		// ApplicationInfo instances with an "action:<code>" data URI, because the scheme-specific
		// part is parsed with Integer.valueOf and throws NumberFormatException if it is not
		// numeric.
		return isActionType(info) ? Integer.valueOf(((ApplicationInfo)info).intent.getData().getEncodedSchemeSpecificPart()):-1;
	}
	
	public static int getAction(Intent intent) {
		// For "action:3" the encoded scheme-specific part is "3", so this returns 3.
		return Integer.valueOf(intent.getData().getEncodedSchemeSpecificPart());
	}
	
	public static Drawable getActionIcon(Context con, ApplicationInfo appinfo) {
		Drawable icon = null;
		// The context must be the Launcher activity itself, or this cast throws
		// ClassCastException.
		Launcher launcher = (Launcher)con;
		
		IconpackManager iconPackManager = launcher.mIconpackManager;
		if (iconPackManager != null) {
			// An icon pack entry for this intent takes priority over the built-in drawable.
			icon = iconPackManager.getIcon(appinfo.intent);
		}

		if (icon == null) {
			// Only reached when there is no icon pack or it has no icon for this intent.
			int curAction = getAction(appinfo);
			icon = getActionIcon(con, curAction);
		}
		return icon;
	}

	public static Drawable getActionIcon(Context con, Intent dataIntent) {
		Drawable icon = null;
		Launcher launcher = (Launcher)con;
		
		IconpackManager iconPackManager = launcher.mIconpackManager;
		if (iconPackManager != null) {
			icon = iconPackManager.getIcon(dataIntent);
		}
		
		if (icon == null) {
			int curAction = getAction(dataIntent);
			icon = getActionIcon(con, curAction);
		}
		return icon;
	}
	
	private  static Drawable getActionIcon(Context con, int code) {
		Drawable icon = null;
		MxResources resoucres = new MxResources(con.getResources());
		
		// A code with no matching case leaves icon null, so callers can get null back.
		switch(code) {
		case LauncherSettings.Favorites.ACTION_TYPE_NOACTION:
			icon = resoucres.getDrawable(R.drawable.ic_action_noaction);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_CALL:
			icon = resoucres.getDrawable(R.drawable.ic_action_call);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_MESSAGE:
			icon = resoucres.getDrawable(R.drawable.ic_action_message);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_CONTACT:
			icon = resoucres.getDrawable(R.drawable.ic_action_contact);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_ALLAPP:
			icon = resoucres.getDrawable(R.drawable.ic_action_menu);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_TASK:
			icon = resoucres.getDrawable(R.drawable.ic_action_task);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_THEME:
			icon = resoucres.getDrawable(R.drawable.ic_action_theme);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR:
			icon = resoucres.getDrawable(R.drawable.dockbar_icon_music);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR:
			icon = resoucres.getDrawable(R.drawable.dockbar_icon_wether);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_RECENT:
			icon = resoucres.getDrawable(R.drawable.ic_action_recent);
			break;
		}
		return icon;
	}
	
	public static CharSequence getActionLabel(Context con, ApplicationInfo appinfo) {
		int curAction = getAction(appinfo);
		return getActionLabel(con, curAction);
	}
	
	public static CharSequence getActionLabel(Context con, Intent dataIntent) {
		int curAction = getAction(dataIntent);
		return getActionLabel(con, curAction);
	}
	
	private static CharSequence getActionLabel(Context con, int code) {
		CharSequence txt = null;
		// Same code-to-resource mapping as the icon switch; an unknown code returns null.
		switch(code) {
		case LauncherSettings.Favorites.ACTION_TYPE_NOACTION:
			txt = con.getString(R.string.action_text_noaction);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_CALL:
			txt = con.getString(R.string.action_text_call);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_MESSAGE:
			txt = con.getString(R.string.action_text_message);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_CONTACT:
			txt = con.getString(R.string.action_text_contact);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_ALLAPP:
			txt = con.getString(R.string.action_text_menu);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_TASK:
			txt = con.getString(R.string.action_text_task);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_THEME:
			txt = con.getString(R.string.action_text_theme);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR:
			txt = con.getString(R.string.action_text_music_dockbar);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR:
			txt = con.getString(R.string.action_text_weather_dockbar);
			break;
		case LauncherSettings.Favorites.ACTION_TYPE_RECENT:
			txt = con.getString(R.string.action_text_recent);
			break;
		}
		return txt;
	}
	
	public static Intent getActionIntent(int code) {
		Intent retIntent = new Intent(ACTION_CUSTOMACTION);
		// Encodes the code as the scheme-specific part, e.g. code 4 gives "action:4", which
		// getAction(Intent) parses back to 4.
		retIntent.setData(Uri.parse("action:"+code));
		return retIntent;
	}
	
	public static Intent pickAction(Context context, int titleRes) {
		Bundle settings = new Bundle();
		// Asks the system to show a chooser of activities that answer ACTION_CREATE_SHORTCUT, with
		// titleRes as the chooser title.
		Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_TITLE, context.getText(titleRes));
        // The bundle is empty here, so this adds no extras.
        intent.putExtras(settings);
        return intent;
	}
	
	public void setActionListener(ActionListener listener) {
		// Identity check, so adding the same listener twice has no effect.
		for (ActionListener l : mCallbacks) {
			if (l == listener) return;
		}
		mCallbacks.add(listener);
	}
	
	public void startAction(View v, Intent intent) {
		// Parses the code the same way getAction(Intent) does, then notifies every listener in
		// registration order.
		int actionCode = Integer.valueOf(intent.getData().getEncodedSchemeSpecificPart());
		for (ActionListener l : mCallbacks) {
			l.onAction(v, actionCode);
		}
	}

	/**
	 * Builds codes 1 to 6, then 9, so codes 7 and 8 are left out of this list. The action item
	 * type marks them as action items for isActionType.
	 */
	public static ArrayList<ApplicationInfo> getActionControllList(Context context) {
		ArrayList<ApplicationInfo> actionApps = new ArrayList<ApplicationInfo>();
		// Builds the items for codes 1 through 6 in order.
		for (int i=0; i<6; i++) {
			ApplicationInfo info = new ApplicationInfo();
			info.itemType = LauncherSettings.Favorites.ITEM_TYPE_ACTION;
			info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
			info.intent = ActionController.getActionIntent(i+1);
			// The intent must be set first, because the icon and label lookups read the action
			// code back from info.intent.
			info.icon = Utilities.createIconThumbnail(ActionController.getActionIcon(context, info), context);
			info.title = ActionController.getActionLabel(context, info);
			actionApps.add(info);
		}
		
		ApplicationInfo info = new ApplicationInfo();
		info.itemType = LauncherSettings.Favorites.ITEM_TYPE_ACTION;
		info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		// The last item is built the same way, using the ACTION_TYPE_RECENT code.
		info.intent = ActionController.getActionIntent(LauncherSettings.Favorites.ACTION_TYPE_RECENT);
		info.icon = Utilities.createIconThumbnail(ActionController.getActionIcon(context, info), context);
		info.title = ActionController.getActionLabel(context, info);
		actionApps.add(info);
		
		return actionApps;
	}
}
