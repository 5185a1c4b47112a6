/*
 * Runs when the scheduled alarm fires. On creation it opens an alarm activity from the package of
 * the current theme, then a background thread waits about five seconds and stops the service. If
 * the activity cannot be started, the alarm is cancelled through MxAlarmManager. The binder is
 * returned to bound clients and also serves as the lock the thread waits on.
 */
package com.syvalin.mxhome.alarm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;

public class MxAlarmService extends Service
{

    Runnable mTask = new Runnable() {
            public void run() {
                long endTime = System.currentTimeMillis()
                        + 5*1000;
                // wait can return early, so the loop recomputes the remaining time until the five
                // seconds have passed.
                while (System.currentTimeMillis() < endTime) {
                    synchronized (mBinder) {
                        try {
                            mBinder.wait(endTime - System.currentTimeMillis());
                        } catch (Exception e) {
                        }
                    }
                }
                MxAlarmService.this.stopSelf();
            }
        };

    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
    	startActivity();
        Thread thr = new Thread(null, mTask, "AlarmService_Service");
        thr.start();
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }


    private void startActivity()
    {
    	
    	Context appContext = getApplicationContext();
		String curtheme = MxSettingHelper.getPreferenceStringValue(appContext.getString(R.string.key_mx_list_themes), appContext, MxSettingValue.MXHOME_PREFERENCE, appContext.getString(R.string.val_mx_list_themes));

		// The package name is the text before the last '@' of the stored theme value, e.g. "p.q@r"
		// gives "p.q".
		String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf( '@' ));
		// NEW_TASK is required to start an activity from a service context.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK)
				.setComponent( new ComponentName( curthemepackage, curthemepackage + ".alarm.AlarmActivity" ) );

		try
		{
			startActivity(intent);
		}
		catch (Exception e)
		{
			// If starting fails, e.g. because the theme package has no such activity, the stored
			// flag is turned off and the repeating alarm is removed.
			MxAlarmManager am = new MxAlarmManager(appContext);
			am.cancelAlarm();
		}
    }
}
