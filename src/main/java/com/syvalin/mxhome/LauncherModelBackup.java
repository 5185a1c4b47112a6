/*
 * Saves the launcher's application list to an XML file in the app's private data directory and
 * reads it back as a map keyed by component. Both static methods hold the shared sThreadManager
 * monitor, create one shared parser on first use, and hand it the current default display language
 * before writing or parsing. The nested worker thread runs queued Runnables one at a time, waiting
 * on that same monitor; queueEvent appends a job and wakes it. A shared TimeAnalysis instance
 * times and logs each step.
 */
package com.syvalin.mxhome;

import android.content.ComponentName;
import android.content.Context;

import com.syvalin.mxhome.util.TimeAnalysis;
import com.syvalin.mxhome.xmlparser.AllApplicationInfoXmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class LauncherModelBackup {
    final static String BACKUPPATH = "/xml";
    /**
     * The full backup path is this prefix, then the package name, then BACKUPPATH, e.g.
     * "/data/data/" + package + "/xml".
     */
    final static String INTERNALLOCALPATH = "/data/data/";
	static TimeAnalysis mTa = new TimeAnalysis();
	
	/**
	 * Rebuilt from scratch on every store call, so it holds only the list most recently written.
	 */
	static ArrayList<ApplicationBackupInfo> mApplicationBackupInfo;
	/**
	 * Built by whichever of store or restore runs first, then reused by both.
	 */
	static AllApplicationInfoXmlParser mXmlParser;
	
	final static String LOG_TAG = "MXHome";
	/**
	 * Replaced, not merged, by each restore call.
	 */
	static HashMap<ComponentName, ApplicationBackupInfo> mApplicationBackupCache;
	
	static void storeAllApplicationBackupInfo(Context context,
			ApplicationsAdapter mApplicationsAdapter){
		// Same monitor the worker queue uses, so a store, a restore and a queue change never run
		// at the same time.
		synchronized (sThreadManager){
			mTa.startTick();
			
			int appcount = mApplicationsAdapter.getCount();
			mApplicationBackupInfo = new ArrayList<ApplicationBackupInfo>();
			
			// Copies package name, title and intent of each adapter item in adapter order; an
			// adapter with zero items still passes an empty list to writeXml.
			for(int i = 0; i < appcount; i++){
				ApplicationInfo appinfo = mApplicationsAdapter.getItem(i);
				mApplicationBackupInfo.add(new ApplicationBackupInfo(
						appinfo.packageName.toString(),
						appinfo.title.toString(),
						appinfo.intent));
				
			}
			
	    	if(mXmlParser == null){
	    		mXmlParser = new AllApplicationInfoXmlParser(
	    				INTERNALLOCALPATH + context.getPackageName() 
	    				+ BACKUPPATH,
	    				Locale.getDefault().getDisplayLanguage());
	    	}
	    	
	    	// Checked on every call so a locale change since the parser was built is passed on
	    	// before writing.
	    	if(!Locale.getDefault().getDisplayLanguage().equals(mXmlParser.getLanguage())){
	    		mXmlParser.setLanguage(Locale.getDefault().getDisplayLanguage());
	    	}

	    	mXmlParser.writeXml(mApplicationBackupInfo);
	    	
			mTa.logspendTick(" storeAllApplicationBackupInfo ");
		}
	}
	
	static HashMap<ComponentName, ApplicationBackupInfo> restoreAllApplicationBackupInfo(Context context){
		
		synchronized (sThreadManager){
			mTa.startTick();
			if(mXmlParser == null){
	    		mXmlParser = new AllApplicationInfoXmlParser(
	    				INTERNALLOCALPATH + context.getPackageName() 
	    				+ BACKUPPATH,
	    				Locale.getDefault().getDisplayLanguage());
	    	}
	    	if(!Locale.getDefault().getDisplayLanguage().equals(mXmlParser.getLanguage())){
	    		mXmlParser.setLanguage(Locale.getDefault().getDisplayLanguage());
	    	}
			// The parsed map replaces the earlier cache.
			mApplicationBackupCache = mXmlParser.parsetomap();
			mTa.logspendTick(" restoreAllApplicationBackupInfo ");
		}
		
		return mApplicationBackupCache;		
	}
	

    class DBThread extends Thread {
        private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

        @Override
        public void run() {
            this.setName("DBThread " + this.getId());
            try {
                guardedRun();
            } catch (InterruptedException e) {
                // fall through and exit normally
            }
        }

        /**
         * The loop ends only through the InterruptedException thrown by wait(), which run()
         * catches so the thread exits normally.
         */
        private void guardedRun() throws InterruptedException {
            while (true) {
                Runnable r = null;
                synchronized (sThreadManager) {
                    // A while, not an if, so the worker waits again if it wakes with the queue
                    // still empty.
                    while (mEventQueue.isEmpty()) {
                        sThreadManager.wait();
                    }
                    // Takes the oldest job first; it runs after the lock is released, so
                    // queueEvent is not blocked while a job runs.
                    r = mEventQueue.remove(0);
                }
                if(r != null){
                	mTa.startTick();
                	
                	r.run();
                	
                	mTa.logspendTick("[DBTIME][addApplicationInfoToDatabase] ");                	
                }
                
            }
        }

        public void queueEvent(Runnable r) {
            if(r == null){
            	throw new IllegalArgumentException("r must not be null");
            }
            // Added under the monitor the worker takes jobs under.
            synchronized (sThreadManager) {
                mEventQueue.add(r);
                // Wakes the worker waiting on this monitor so the new job is picked up.
                sThreadManager.notifyAll();
            }
        }
    }
    
    private static class DBThreadManager {
    	private DBThread mOwner;
    }
    
    private static final DBThreadManager sThreadManager = new DBThreadManager();
}
