package com.syvalin.mxhome;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** The platform's own TabActivity, which builds its TabHost from its layout (see ShadowTabHostReal). */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivityGroup {
}
