package com.syvalin.mxhome;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The platform's own tabs: Robolectric's TabHost and TabActivity keep tabs in a list and build no
 * tab widget, indicator views or tab contents, so these shadows, implementing nothing, let the
 * platform's own code run.
 */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
