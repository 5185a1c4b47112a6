package com.syvalin.mxhome;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The platform's own TabSpec, which keeps the indicator and content that TabHost builds. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}
