package com.syvalin.mxhome;

import android.compat.Compatibility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * The host's app-compatibility switches. Robolectric turns on every platform change whatever the
 * app targets; a device leaves the ones newer than the app's target off. The app targets SDK 15,
 * so clearing a preference file calls no listener with a null key.
 */
@Implements(Compatibility.class)
public class ShadowCompatibilityHost extends ShadowCompatibility {
    /** SharedPreferences' CALLBACK_ON_CLEAR_CHANGE, from SDK 30 on. */
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    /**
     * Only the clear-callback change is forced off. Every other change keeps Robolectric's answer,
     * so the rest of the platform still behaves as its newest release does.
     */
    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        return changeId != CALLBACK_ON_CLEAR_CHANGE && ShadowCompatibility.isChangeEnabled(changeId);
    }
}
