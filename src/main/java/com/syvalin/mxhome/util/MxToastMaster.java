package com.syvalin.mxhome.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still showing, unless it is asked to
 * queue behind it.
 */
public class MxToastMaster {
    private static Toast sToast;

    public static Toast makeText(Context context, String text, int duration, boolean queue) {
        // With queue set, the showing toast is not cancelled, so it finishes before the new one
        // shows.
        if (sToast != null && !queue) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, duration);
        return sToast;
    }
}
