/*
 * Stand-in for the platform music app's playback service: it plays (in name only) a queue of
 * tracks it is handed, obeys the music app's command broadcasts (toggle pause, pause, stop,
 * previous, next) and sends the play-state and song broadcasts when they change. Tests register
 * its binder for the music app's service component, as Robolectric's host would.
 */
package stubs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.music.IMediaPlaybackService;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends Service {
    static final String COMMAND = "com.android.music.musicservicecommand";

    /** A track of the queue. */
    public static class Track {
        final long id;
        final String artist;
        final String album;
        final String title;

        public Track(long id, String artist, String album, String title) {
            this.id = id;
            this.artist = artist;
            this.album = album;
            this.title = title;
        }
    }

    private final List<Track> mQueue = new ArrayList<Track>();
    private int mPosition;
    private boolean mPlaying;
    private int mShuffleMode;
    private int mRepeatMode;

    private final BroadcastReceiver mCommands = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            command(intent.getStringExtra("command"));
        }
    };

    public void setQueue(Track... tracks) {
        mQueue.clear();
        for (Track t : tracks) {
            mQueue.add(t);
        }
        mPosition = 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void onCreate() {
        registerReceiver(mCommands, new IntentFilter(COMMAND));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCommands);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            command(intent.getStringExtra("command"));
        }
        return START_STICKY;
    }

    private void command(String cmd) {
        if (cmd == null || mQueue.isEmpty()) {
            return;
        }
        if ("togglepause".equals(cmd)) {
            setPlaying(!mPlaying);
        } else if ("pause".equals(cmd) || "stop".equals(cmd)) {
            setPlaying(false);
        } else if ("next".equals(cmd) || "previous".equals(cmd)) {
            int step = "next".equals(cmd) ? 1 : mQueue.size() - 1;
            mPosition = (mPosition + step) % mQueue.size();
            notifyChange("com.android.music.metachanged");
        }
    }

    private void setPlaying(boolean playing) {
        if (mPlaying != playing) {
            mPlaying = playing;
            notifyChange("com.android.music.playstatechanged");
        }
    }

    private Track current() {
        return mQueue.isEmpty() ? null : mQueue.get(mPosition);
    }

    private void notifyChange(String what) {
        Track t = current();
        Intent i = new Intent(what);
        i.putExtra("id", t.id);
        i.putExtra("artist", t.artist);
        i.putExtra("album", t.album);
        i.putExtra("track", t.title);
        i.putExtra("playing", mPlaying);
        sendBroadcast(i);
    }

    private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
        public int getQueuePosition() {
            return mPosition;
        }

        public boolean isPlaying() {
            return mPlaying;
        }

        // Duration is fixed at 180000 ms for any track, unlike the music app's service, which
        // reports the playing file's length.
        public long duration() {
            return current() == null ? -1 : 180000;
        }

        // Position is always 0 in this stub, unlike the music app's service, which reports how far
        // the player has got.
        public long position() {
            return 0;
        }

        public String getTrackName() {
            return current() == null ? null : current().title;
        }

        public String getAlbumName() {
            return current() == null ? null : current().album;
        }

        public long getAlbumId() {
            return current() == null ? -1 : current().id;
        }

        public String getArtistName() {
            return current() == null ? null : current().artist;
        }

        public long[] getQueue() {
            long[] ids = new long[mQueue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mQueue.get(i).id;
            }
            return ids;
        }

        public long getAudioId() {
            return current() == null ? -1 : current().id;
        }

        // The shuffle mode is only stored; this stub never reorders its queue, unlike the music
        // app's service.
        public void setShuffleMode(int shufflemode) {
            mShuffleMode = shufflemode;
        }

        public int getShuffleMode() {
            return mShuffleMode;
        }

        public void setRepeatMode(int repeatmode) {
            mRepeatMode = repeatmode;
        }

        public int getRepeatMode() {
            return mRepeatMode;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
