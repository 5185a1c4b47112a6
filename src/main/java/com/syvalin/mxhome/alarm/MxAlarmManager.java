/*
 * Stores a daily alarm's on/off flag, hour and minute in private shared preferences and schedules
 * a repeating wake-up alarm that starts MxAlarmService each day at that time. setAlarmTime saves
 * the values and schedules the alarm. setBootAlarmTime reschedules it from the saved hour and
 * minute. cancelAlarm clears the flag and removes the scheduled alarm. All writes go through one
 * editor created in init, so values put without committing stay pending until the next commit.
 */
package com.syvalin.mxhome.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MxAlarmManager
{
	private String prefName = "com.syvalin.mxhome.preference";
	private String key_alarm = "mx_alarm_set";
	private String key_hour = "mx_alarm_hour";
	private String key_minute = "mx_alarm_minute";
	private Context context;

	private SharedPreferences pref = null;
    /**
     * Single editor reused for every write; puts made with commit false accumulate here until
     * commit() is called.
     */
    private SharedPreferences.Editor ed = null;

	public MxAlarmManager(Context context)
    {
    	this.context = context;
    	init();
    }

	public void setAlarm(boolean alarm, boolean commit)
	{
		setKeyValue(key_alarm, alarm, commit);
	}

	public boolean getAlarm()
	{
		return getKeyValueBoolean(key_alarm);
	}

	public void setAlarmTime(int hour, int minute, boolean on)
	{
		// The three values are put without saving and then committed once, so they are written
		// together.
		setAlarm(on, false);
		setKeyValue(key_hour, hour, false);
		setKeyValue(key_minute, minute, false);
		commit();

		GregorianCalendar mCalendar = new GregorianCalendar();
        // Targets today at hour:minute with seconds zeroed; milliseconds keep the value the new
        // calendar started with.
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        
        final Intent intent = new Intent(context, MxAlarmService.class);
        // Request code 0 and an equal intent are used again in cancelAlarm, because AlarmManager
        // identifies the alarm by a matching PendingIntent.
        PendingIntent alarmSender = PendingIntent.getService(context, 0, intent, 0);
        
        // A time equal to or before now moves to tomorrow; e.g. at 14:00 an alarm for 09:30 first
        // fires tomorrow at 09:30. The day plus one rolls over month ends because Calendar is
        // lenient by default.
        if(mCalendar.getTimeInMillis() <= System.currentTimeMillis())
        {
        	mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH) + 1, hour, minute, 0);
        }
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every
		// INTERVAL_DAY.
		am.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmSender);
	}
	
	/**
	 * Reads only the saved hour and minute, not the on/off flag; values never saved read as 0,
	 * giving 00:00.
	 */
	public void setBootAlarmTime()
	{
		int hour = getKeyValueInt(key_hour);
		int minute = getKeyValueInt(key_minute);
		
		GregorianCalendar mCalendar = new GregorianCalendar();
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        
        final Intent intent = new Intent(context, MxAlarmService.class);
        PendingIntent alarmSender = PendingIntent.getService(context, 0, intent, 0);
        
        if(mCalendar.getTimeInMillis() <= System.currentTimeMillis())
        {
        	mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH) + 1, hour, minute, 0);
        }
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmSender);
	}

	public void cancelAlarm()
    {
		// Stores the flag as off and commits it before cancelling.
		setAlarm(false, true);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmSender =
        PendingIntent.getService(context, 0, new Intent(context, MxAlarmService.class), 0);
        am.cancel(alarmSender);
    }
	
	public int[] getAlarmTime()
	{
		// Returns {hour, minute}; each is 0 if it was never saved.
		return new int[]{getKeyValueInt(key_hour), getKeyValueInt(key_minute)};
	}

	private boolean getKeyValueBoolean(String key)
    {
        if(pref == null)
        {
            init();
        }
        // A flag that was never saved reads as true, so getAlarm returns true before the first
        // setAlarm.
        return pref.getBoolean(key, true);
    }
    private void setKeyValue(String key, boolean val, boolean commit)
    {
        if(ed == null)
        {
            init();
        }
        ed.putBoolean(key, val);
        if(commit)
        {
            commit();
        }
    }
    private int getKeyValueInt(String key)
    {
        if(pref == null)
        {
            init();
        }
        return pref.getInt(key, 0);
    }
    private void setKeyValue(String key, int val, boolean commit)
    {
        if(ed == null)
        {
            init();
        }
        ed.putInt(key, val);
        if(commit)
        {
            commit();
        }
    }

    public void commit()
    {
        // apply() on API 9 and up writes to disk asynchronously; commit() on older versions writes
        // synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            ed.apply();
        }
        else
        {
            ed.commit();
        }
    }

    private void init()
    {
        // Called from the constructor, and again by the helpers whenever a handle is null.
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        ed = pref.edit();
    }
}
