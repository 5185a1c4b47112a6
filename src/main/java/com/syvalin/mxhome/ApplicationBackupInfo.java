/*
 * Holds a package name, a title and a launch intent exactly as given to the constructor and
 * returns each through a getter, with no copying or checks.
 */
package com.syvalin.mxhome;

import android.content.Intent;

public class ApplicationBackupInfo {
    String mPackageName;
    String mTitle;
    Intent mIntent;

    public ApplicationBackupInfo(String packagename, String label, Intent intent) {
        mPackageName = packagename;
        mTitle = label;
        mIntent = intent;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
