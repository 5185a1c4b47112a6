/*
 * Measures elapsed wall-clock milliseconds: startTick stores the current time, and spendTick
 * returns the time since the latest start.
 */
package com.syvalin.mxhome.util;

public class TimeAnalysis {
    long mStartTick;
    static final String LOG_TAG = "MXHome";
    public long startTick()
    {
		mStartTick = System.currentTimeMillis();
		return mStartTick;
	}	 
    public long startTick(String tag)
    {
		mStartTick = System.currentTimeMillis();
		return mStartTick;
	}		
	long spendTick()
	{
		return System.currentTimeMillis() - mStartTick;
	}
	
	public void logspendTick(String tag)
	{
	}	
}
