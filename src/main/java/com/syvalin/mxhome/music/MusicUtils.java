package com.syvalin.mxhome.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;

import com.android.music.IMediaPlaybackService;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The link to the platform music app: its playback service, the broadcasts it sends and the
 * commands it takes, and its album art.
 */
public class MusicUtils {
    /** Play state changed, song changed, queue changed, playback complete. */
    public static final String[] sStatusList = {
            "com.android.music.playstatechanged", "com.android.music.metachanged",
            "com.android.music.queuechanged", "com.android.music.playbackcomplete" };
    /** The command action, its extra, then toggle pause, stop, pause, previous, next. */
    public static final String[] sShortActionList = {
            "com.android.music.musicservicecommand", "command", "togglepause", "stop", "pause",
            "previous", "next" };

    public static IMediaPlaybackService sService;
    private static final HashMap<Long, Drawable> sArtCache = new HashMap<Long, Drawable>();

    public static class ServiceToken {
        final Context mContext;
        final ServiceConnection mBinder;

        ServiceToken(Context context, ServiceConnection binder) {
            mContext = context;
            mBinder = binder;
        }
    }

    private static Intent getServiceIntent() {
        return new Intent().setClassName("com.android.music",
                "com.android.music.MediaPlaybackService");
    }

    /**
     * Starts and binds the playback service; null when it can't be bound. The MusicPlayer action
     * code is not sent with the start: its caller sends that command, and it takes effect once.
     */
    public static ServiceToken bindToService(Activity context, final ServiceConnection callback,
            int gestureAction) {
        try {
            context.startService(getServiceIntent());
        } catch (RuntimeException e) {
            return null;
        }
        ServiceConnection binder = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                sService = IMediaPlaybackService.Stub.asInterface(service);
                callback.onServiceConnected(name, service);
            }

            public void onServiceDisconnected(ComponentName name) {
                callback.onServiceDisconnected(name);
                sService = null;
            }
        };
        if (context.bindService(getServiceIntent(), binder, 0)) {
            return new ServiceToken(context, binder);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        token.mContext.unbindService(token.mBinder);
    }

    public static void stopService(Activity context) {
        context.stopService(getServiceIntent());
        sService = null;
    }

    /** The album's art, kept once read; the default when the album has none. */
    public static Drawable getCachedArtwork(Context context, long albumId,
            BitmapDrawable defaultArtwork) {
        synchronized (sArtCache) {
            Drawable d = sArtCache.get(albumId);
            if (d != null) {
                return d;
            }
        }
        Uri uri = ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), albumId);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                Drawable d = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeStream(in));
                synchronized (sArtCache) {
                    sArtCache.put(albumId, d);
                }
                return d;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return defaultArtwork;
        }
    }
}
