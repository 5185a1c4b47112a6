package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    static void install(String pkg, String cls) {
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(cn, filter);
    }

    static Launcher start() {
        // The platform holds the battery state as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        install("com.android.settings", "com.android.settings.Settings");
        install("com.android.browser", "com.android.browser.BrowserActivity");
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsDefaultWorkspace() {
        Launcher launcher = start();
        CellLayout first = (CellLayout) launcher.mWorkspace.getChildAt(0);
        assertEquals(5, launcher.mWorkspace.getChildCount());
        assertEquals(2, first.getChildCount());
        assertNotNull(first.getChildAt(0).getTag());
    }
}
