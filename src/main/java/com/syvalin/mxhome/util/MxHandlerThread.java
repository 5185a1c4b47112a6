/*
 * Shares one started background thread's Handler; the static block starts the thread before
 * sWorker takes its Looper.
 */
package com.syvalin.mxhome.util;

import android.os.Handler;
import android.os.HandlerThread;

public class MxHandlerThread {
	private static final HandlerThread sWorksThread = new HandlerThread("launcher-works");
	static {
		sWorksThread.start();
	}
	private static final Handler sWorker = new Handler(sWorksThread.getLooper());
	
	public static Handler getHandler(){
		return sWorker;
	}
}
