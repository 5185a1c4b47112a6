/*
 * Raises the VM's minimum heap to 4 × 1024 × 1024 = 4,194,304 bytes before application setup.
 */
package com.syvalin.mxhome;

import android.app.Application;

import dalvik.system.VMRuntime;

public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        VMRuntime.getRuntime().setMinimumHeapSize(4 * 1024 * 1024);

        super.onCreate();
    }
}
