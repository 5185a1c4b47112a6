/*
 * Started service that enters the foreground with a launcher-icon notification on the foreground
 * action or a null intent. It leaves the foreground and removes the notification on the background
 * action or when destroyed. Other actions do nothing, and since onBind returns null, binding is
 * not supported.
 */
package com.syvalin.mxhome.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvalin.mxhome.R;

public class MxService extends Service {
    private static final int SERVICE_ID = 1;
    public static final String ACTION_FOREGROUND = "com.syvalin.mxhome.FOREGROUND_SERVICE";
    public static final String ACTION_BACKGROUND = "com.syvalin.mxhome.BACKGROUND_SERVICE";

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {    
    	stopForegroundCompat();
    }    

    private void handleCommand(Intent intent) {
        // A sticky service restarted by the system can receive a null intent, so that case is
        // treated as a foreground request.
        if (intent == null || ACTION_FOREGROUND.equals(intent.getAction())) {
            // The foreground notification carries the launcher icon, which the platform requires.
            Notification note = new Notification();
            note.icon = R.drawable.ic_launcher_mxhome;
            startForegroundCompat(SERVICE_ID, note);
        } else if (ACTION_BACKGROUND.equals(intent.getAction())) {
        	stopForegroundCompat();
        }
    }
    
    private void startForegroundCompat(int id, Notification notification) {
    	startForeground(id, notification);
    }
    
    private void stopForegroundCompat() {
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }    
}
