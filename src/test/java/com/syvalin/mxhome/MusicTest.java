/*
 * Robolectric tests of the launcher's music dock widget and its cover-page music commands, run
 * against a stub playback service. The before-each step clears the music player's static state.
 * musicApp queues three tracks in the stub and maps the music app's service component to the
 * stub's binder, so the launcher's bind reaches it. Start intents the launcher sends wait in the
 * shadow application until deliverStarts hands them to the stub, so tests call it after any step
 * that should start playback. LauncherTest, DockTest, WeatherTest and CoverPageTest supply launch,
 * touch, idle and command helpers.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.syvalin.mxhome.desktop.MusicMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MusicPlaybackService;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /** A fresh process: no player, music service or listener is left from another test. */
    @org.junit.Before
    public void freshProcess() {
        // Clearing the cached player forces the next launcher to build a new one instead of
        // reusing one tied to an earlier test's service.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.syvalin.mxhome.music.MusicPlayer.class, "sInstance", null);
        com.syvalin.mxhome.music.MusicUtils.sService = null;
        // Each named static list is cast to List and emptied, so listeners and references
        // registered by an earlier test's launcher are not called here.
        for (String list : new String[] { "sServiceConnectionListenerList",
                "sOnStatusChangeListenerList", "sRefList" }) {
            ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                    com.syvalin.mxhome.music.MusicPlayer.class, list)).clear();
        }
    }

    /** The music app, as the host holds it, with three tracks queued. */
    static MusicPlaybackService musicApp() {
        MusicPlaybackService music = Robolectric.setupService(MusicPlaybackService.class);
        music.setQueue(new MusicPlaybackService.Track(1, "Ann", "First", "Morning"),
                new MusicPlaybackService.Track(2, "Ben", "Second", "Noon"),
                new MusicPlaybackService.Track(3, "Cat", "Third", "Night"));
        // Any bind to this component name now connects to the stub's binder; without this the
        // widget has no service and falls back to its fail state, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.music", "com.android.music.MediaPlaybackService"),
                music.onBind(null));
        return music;
    }

    /** The host starts the music app's service with each start intent the launcher sent it. */
    static void deliverStarts(MusicPlaybackService music) {
        Intent start;
        // getNextStartedService takes one queued intent per call and returns null once the queue
        // is drained; intents for other packages are taken and dropped.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                != null) {
            if ("com.android.music".equals(start.getComponent().getPackageName())) {
                music.onStartCommand(start, 0, 0);
            }
        }
        // Idling runs the callbacks the service posted, so the widget's title and state are
        // current before a test asserts.
        LauncherTest.idle();
    }

    static MusicMenuBar musicWidget(Launcher launcher) {
        // The dock's music action adds the widget; the tests expect it as the dock's first child
        // after the looper idles.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR);
        LauncherTest.idle();
        return (MusicMenuBar) launcher.mUserIconBar.getChildAt(0);
    }

    static String title(MusicMenuBar widget) {
        // The title view reads "artist - track", for example "Ann - Morning" for the first queued
        // track.
        return ((TextView) widget.findViewById(R.id.player_title)).getText().toString();
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsDriveThePlayer() {
        MusicPlaybackService music = musicApp();
        Launcher launcher = LauncherTest.start();
        MusicMenuBar widget = musicWidget(launcher);
        deliverStarts(music);
        // Added while the music is paused, the widget leaves it paused.
        assertFalse(music.isPlaying());
        assertEquals("Ann - Morning", title(widget));

        // The play button toggles: this press starts playback, and the press on the last step
        // pauses it again.
        widget.findViewById(R.id.player_play).performClick();
        LauncherTest.idle();
        assertTrue(music.isPlaying());
        // The song told again while it plays leaves one pending progress tick.
        launcher.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("id", 1L)
                .putExtra("artist", "Ann").putExtra("album", "Day").putExtra("track", "Morning"));
        LauncherTest.idle();
        // Exactly one queued mProgressRunnable shows that re-announcing the playing song replaced
        // the tick rather than adding a second one.
        assertEquals(1, WeatherTest.pending(widget, "mProgressRunnable"));
        widget.findViewById(R.id.player_next).performClick();
        LauncherTest.idle();
        assertEquals("Ben - Noon", title(widget));
        // Two steps back from Ben reach Ann and then wrap to the end of the queue, so the title
        // expected is Cat's.
        widget.findViewById(R.id.player_prev).performClick();
        widget.findViewById(R.id.player_prev).performClick();
        LauncherTest.idle();
        assertEquals("Cat - Night", title(widget));
        widget.findViewById(R.id.player_play).performClick();
        LauncherTest.idle();
        assertFalse(music.isPlaying());
    }

    @Test
    public void draggedWidgetLeavesTheDockOnTheTrashAndComesBackElsewhere() {
        musicApp();
        Launcher launcher = LauncherTest.start();
        MusicMenuBar widget = musicWidget(launcher);
        ItemInfo info = (ItemInfo) widget.getTag();
        float[] at = DockTest.centre(widget);
        float[] cell = LauncherTest.cellCentre(launcher, 1, 1);

        // The finger is held for a second so the press turns into a widget drag, which is then
        // dropped on workspace cell (1, 1).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_MOVE, cell[0], cell[1], 1100);
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_UP, cell[0], cell[1], 1200);
        // The workspace refuses the widget: a toast explains why and the widget stays first in the
        // dock.
        assertEquals(launcher.getString(R.string.mx_dockbar_widget_move_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.mUserIconBar.getChildAt(0) instanceof MusicMenuBar);
        // Back as a dock item: the dock's music action finds it there.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR);
        assertEquals(launcher.getString(R.string.mx_dockbar_widget_duplicate_add_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Dropped at (160, 10), the widget is removed: a DynamicMenuBar takes the dock's first
        // slot and the widget's favourites row is gone.
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_MOVE, 160, 10, 1100);
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_UP, 160, 10, 1200);
        assertTrue(launcher.mUserIconBar.getChildAt(0) instanceof com.syvalin.mxhome.desktop.DynamicMenuBar);
        android.database.Cursor c = LauncherTest.favorite(launcher, info.id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void coverPagePlayerSendsItsCommands() {
        MusicPlaybackService music = musicApp();
        Launcher launcher = LauncherTest.start();
        // The first command starts the music app, and plays once.
        CoverPageTest.engine(launcher, "Set", "HOME_SCREEN", "MUSIC_PLAYER", "PLAY_STATUS", "1");
        deliverStarts(music);
        assertTrue(music.isPlaying());
        // Pause pauses, however often.
        for (int i = 0; i < 2; i++) {
            CoverPageTest.engine(launcher, "Set", "HOME_SCREEN", "MUSIC_PLAYER", "PLAY_STATUS", "0");
            assertFalse(music.isPlaying());
        }
    }

    @Test
    public void widgetWithNoMusicAppShowsItsFailState() {
        // With no stub bound, the widget shows its placeholder artist and track.
        Launcher launcher = LauncherTest.start();
        MusicMenuBar widget = musicWidget(launcher);
        assertEquals("undefined artist - undefined track", title(widget));
    }
}
