/*
 * Robolectric tests for the desktop's recent-apps bar and for the task manager activity. The
 * helpers seed the shadow ActivityManager with recent tasks or running processes before a screen
 * is built, so the tests can check what that screen lists. Each test then clicks views and checks
 * the next started intent, or the package the shadow last recorded for a background kill. The
 * launcher's own task and process are seeded too, and the expected counts show that they are left
 * out of each list.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvalin.mxhome.recent.MxRecentBar;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.task.TaskKiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentTaskTest {

    /**
     * Taken from the application context each time; shadowOf on the result reaches the one
     * Robolectric shadow that the tests seed and read.
     */
    static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The recent tasks the platform holds: this launcher, then the browser and settings. */
    static void recentTasks() {
        // Three tasks in this order. The tests expect two entries, with the browser first and
        // settings second, so the launcher's own task is the one left out.
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        for (String cn : new String[] { "com.syvalin.mxhome/.Launcher",
                "com.android.browser/.BrowserActivity", "com.android.settings/.Settings" }) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            // unflattenFromString expands the leading dot to the package, so ".Launcher" becomes
            // the package name followed by ".Launcher".
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(
                    ComponentName.unflattenFromString(cn));
            tasks.add(task);
        }
        // Replaces the shadow's recent list as a whole, so a repeat call does not add duplicates.
        shadowOf(activityManager()).setRecentTasks(tasks);
    }

    /**
     * Process name and package list are both the package name, and every process gets pid 1.
     */
    static ActivityManager.RunningAppProcessInfo process(String pkg) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg,
                1, new String[] { pkg });
        return p;
    }

    @Test
    public void recentBarShowsTheRecentAppsAndTheDockActionTogglesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Both flags are written before the launcher starts, and the recent-bar flag is on for
        // this test.
        MxSettingHelper.setPreferenceBooleanValue(app.getString(R.string.key_mx_nomenu_firstloaded),
                true, app, MxSettingHelper.MXHOME_PREFERENCE);
        MxSettingHelper.setPreferenceBooleanValue(app.getString(R.string.key_mx_check_recent),
                true, app, MxSettingHelper.MXHOME_PREFERENCE);
        // Seeded before start, so the bar can be checked as soon as the launcher is up.
        recentTasks();
        Launcher launcher = LauncherTest.start();
        MxRecentBar bar = (MxRecentBar) launcher.findViewById(R.id.mx_recent);
        // The platform gives the home screen the focus once it shows.
        launcher.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two children: browser and settings, without the launcher itself.
        assertEquals(2, bar.getChildCount());
        // With the bar shown, the workspace's top margin equals the bar height, so the desktop
        // sits below the bar.
        assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.mx_recent_bar_height),
                ((ViewGroup.MarginLayoutParams) launcher.mWorkspace.getLayoutParams()).topMargin);
        // Child 0 is the browser, the first recent task after the launcher's own.
        bar.getChildAt(0).performClick();
        assertEquals("com.android.browser",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // A null view with the recent action toggles the bar. settle lets the hide finish before
        // the checks, and the workspace margin drops back to 0.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_RECENT);
        DockTest.settle(launcher);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) launcher.mWorkspace.getLayoutParams()).topMargin);
        // The same action a second time shows the bar again.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_RECENT);
        DockTest.settle(launcher);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void taskManagerListsRunningAppsAndKillsThem() throws Exception {
        // Three apps are installed, but only the browser and notes run besides the launcher;
        // settings is installed and not running.
        LauncherTest.install("com.android.settings", "com.android.settings.Settings");
        LauncherTest.install("com.android.browser", "com.android.browser.BrowserActivity");
        LauncherTest.install("com.example.notes", "com.example.notes.Notes");
        shadowOf(activityManager()).setProcesses(Arrays.asList(process("com.syvalin.mxhome"),
                process("com.android.browser"), process("com.example.notes")));
        Launcher launcher = LauncherTest.start();
        // The task menu item starts TaskKiller. The activity is then built separately, because a
        // started intent only gets recorded here.
        shadowOf(launcher).clickMenuItem(R.id.menu_task);
        assertEquals(TaskKiller.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        TaskKiller tasks = Robolectric.buildActivity(TaskKiller.class).setup().get();
        LauncherTest.idle();
        // On the recent tab the memory bar fills its share of its whole width.
        ((android.widget.TabHost) tasks.findViewById(R.id.task_tab)).setCurrentTab(1);
        // usedCount is read as a percentage. For example, a bar 400 px wide with usedCount 25
        // needs a first child round(400 * 25 / 100f) = 100 px wide.
        int used = org.robolectric.util.ReflectionHelpers.getField(tasks, "usedCount");
        android.view.ViewGroup bar = (android.view.ViewGroup) tasks.findViewById(R.id.mem_progress);
        assertEquals(Math.round(bar.getWidth() * used / 100f), bar.getChildAt(0).getLayoutParams().width);
        ((android.widget.TabHost) tasks.findViewById(R.id.task_tab)).setCurrentTab(0);
        LauncherTest.idle();
        ListView running = (ListView) tasks.findViewById(R.id.task_listview);
        // Browser and notes; the launcher's own process is not listed.
        assertEquals(2, running.getAdapter().getCount());

        // populateItems creates the row views, so getChildAt(0) returns a row rather than null.
        shadowOf(running).populateItems();
        running.getChildAt(0).findViewById(R.id.item_list_btn).performClick();
        DockTest.settle(launcher);
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so this
        // shows that row 0's button killed the browser.
        assertEquals("com.android.browser", shadowOf(activityManager()).getBackgroundPackage());
        // The platform ends the process; the list follows.
        shadowOf(activityManager()).setProcesses(Arrays.asList(process("com.syvalin.mxhome"),
                process("com.example.notes")));
        // task_btn kills what is still listed, here notes. idleFor lets posted or delayed work run
        // before the check.
        tasks.findViewById(R.id.task_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("com.example.notes", shadowOf(activityManager()).getBackgroundPackage());
        // With only the launcher left running, a further press leaves the running list empty.
        shadowOf(activityManager()).setProcesses(Arrays.asList(process("com.syvalin.mxhome")));
        tasks.findViewById(R.id.task_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, ((ListView) tasks.findViewById(R.id.task_listview)).getAdapter().getCount());
    }

    /**
     * No launcher is started; TaskKiller reads the seeded recent tasks by itself.
     */
    @Test
    public void taskManagerRecentTabStartsARecentApp() {
        LauncherTest.install("com.android.settings", "com.android.settings.Settings");
        LauncherTest.install("com.android.browser", "com.android.browser.BrowserActivity");
        recentTasks();
        TaskKiller tasks = Robolectric.buildActivity(TaskKiller.class).setup().get();
        ListView recent = (ListView) tasks.findViewById(R.id.task_recent_listview);
        assertEquals(2, recent.getAdapter().getCount());
        // Position 1 is settings. Starting it also finishes the task manager.
        shadowOf(recent).performItemClick(1);
        assertEquals("com.android.settings",
                shadowOf(tasks).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(tasks.isFinishing());
    }
}
