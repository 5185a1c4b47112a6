/*
 * Declares one callback, onReleaseResource, for implementers to release resources they hold.
 */
package com.syvalin.mxhome.desktop;

public interface IDockBarListener {
    public void onReleaseResource();
}
