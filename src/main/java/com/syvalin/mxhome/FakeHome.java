/*
 * An activity that finishes as soon as it is created, showing nothing.
 */
package com.syvalin.mxhome;

import android.app.Activity;
import android.os.Bundle;

public class FakeHome extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		finish();
	}
}
