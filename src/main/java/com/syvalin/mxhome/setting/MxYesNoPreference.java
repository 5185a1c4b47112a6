package com.syvalin.mxhome.setting;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A question in a dialog: Yes stores true under the preference's key, No stores nothing.
 */
public class MxYesNoPreference extends DialogPreference {
    public MxYesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(Boolean.TRUE)) {
            persistBoolean(true);
        }
    }
}
