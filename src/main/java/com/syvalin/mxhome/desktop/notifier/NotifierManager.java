package com.syvalin.mxhome.desktop.notifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.syvalin.mxhome.desktop.ActionController;

/**
 * Counts the missed calls (mode 1) and unread messages (mode 2), and tells its listener when
 * either store changes.
 */
public class NotifierManager {
    public static final int MODE_NONE = 0;
    public static final int MODE_CALL = 1;
    public static final int MODE_MESSAGE = 2;
    static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /** A view that shows the count of one mode. */
    public interface CounterInterface {
        void addCounter(NotifierManager manager);

        void updateCounter(int count);

        void updateCounter(int mode, int count);

        int getCounterMode();
    }

    /** Told the new count of a mode when it changes. */
    public interface OnCountChangeListener {
        void onCountChanged(int mode, int count);
    }

    private final Context mContext;
    private final OnCountChangeListener mListener;
    private final ContentObserver mCallObserver;
    private final ContentObserver mMessageObserver;

    public NotifierManager(Context context, OnCountChangeListener listener) {
        mContext = context;
        mListener = listener;
        Handler handler = new Handler();
        mCallObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                mListener.onCountChanged(MODE_CALL, getCount(MODE_CALL));
            }
        };
        mMessageObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                mListener.onCountChanged(MODE_MESSAGE, getCount(MODE_MESSAGE));
            }
        };
        try {
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                    mCallObserver);
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
                    mMessageObserver);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        mContext.getContentResolver().unregisterContentObserver(mCallObserver);
        mContext.getContentResolver().unregisterContentObserver(mMessageObserver);
    }

    /** The mode whose count an item shows: that of the call or message action or app, or 0. */
    public int checkMode(Context context, Intent intent) {
        if (intent == null) {
            return MODE_NONE;
        }
        if (ActionController.ACTION_CUSTOMACTION.equals(intent.getAction())) {
            int action = ActionController.getAction(intent);
            return action == MODE_CALL || action == MODE_MESSAGE ? action : MODE_NONE;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return MODE_NONE;
        }
        if (cn.getPackageName().equals(handlerPackage(context,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))))) {
            return MODE_CALL;
        }
        if (cn.getPackageName().equals(handlerPackage(context,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))))) {
            return MODE_MESSAGE;
        }
        return MODE_NONE;
    }

    private static String handlerPackage(Context context, Intent intent) {
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return ri != null && ri.activityInfo != null ? ri.activityInfo.packageName : null;
    }

    /** New missed calls for mode 1, unread messages for mode 2; 0 when the store can't be read. */
    public int getCount(int mode) {
        Cursor c = null;
        try {
            if (mode == MODE_CALL) {
                c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                        new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
            } else if (mode == MODE_MESSAGE) {
                c = mContext.getContentResolver().query(SMS_INBOX, null, "read=?",
                        new String[] { "0" }, null);
            }
            return c != null ? c.getCount() : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
