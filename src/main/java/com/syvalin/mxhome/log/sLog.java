package com.syvalin.mxhome.log;

import android.util.Log;

/**
 * The launcher's log: info and error lines over android.util.Log.
 */
public class sLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
