/*
 * Activity with two tabs: one lists running apps with kill actions, the other lists recent tasks
 * that can be relaunched. onCreate sets up the layout, icon pack and both lists in that order,
 * because initIconpack needs the context from initLayout and reloadTasks writes to text views
 * found there. reloadTasks also computes the used-memory percentage into usedCount. startThread
 * then drives a handler loop that moves count toward usedCount to animate the progress bar and its
 * percentage text. Removing one row goes through clearBtn, which animates the row away before
 * onGridTaskItemClick kills the package and reloads.
 */
package com.syvalin.mxhome.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.util.MxPreference;

import java.util.ArrayList;
import java.util.List;

public class TaskKiller extends Activity implements TaskInterface{

	private static final String TAB_ST1 = "TAB_ST1";
	private static final String TAB_ST2 = "TAB_ST2";
	/**
	 * Static, so the chosen tab (0 running apps, 1 recents) persists across instances of this
	 * activity in the process.
	 */
	private static int selectedTab = 0;
	private static final String LOG_TAG = "MXHome";
	private static final int MAX_RECENT_TASKS = 30;
	
	/**
	 * Set while a row-removal animation runs, so clearBtn ignores further taps until
	 * onGridTaskItemClick resets it.
	 */
	private boolean btnFlag = false;
	/**
	 * Adapter position of the row being removed; reloadTasks also scrolls back to it after the
	 * list is rebuilt.
	 */
	private int btnPosition;
	/**
	 * Index of that row among the currently visible child views, not within the adapter.
	 */
	private int viewPosition;
	
	private ApplicationInfoAdapter adapter_task;
	private RecentAdapter adapter_recent;
	
	private ListView listTask;
	private ListView listRecent;
	
	private IconpackManager im;
	private DataManager dm;
	
	private static final boolean DB_USED = false;
	
	private Button taskBtn;
	
	private TextView memUsedText;
	private TextView memFreeText;
	
	private CustomProgressBar progressBar;
	
	private long endTime;
	private Context context;
	
	/**
	 * Posts delayed reloads and animation follow-ups on the main thread.
	 */
	private Handler eventHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_killer_layout);
		
		overridePendingTransition(R.anim.fade_in_task,R.anim.fade_in_task); 
		
		initLayout();
		initIconpack();
		initDB();
		
		reloadTasks();
		reloadRecents();
		
		initEvent();
		
		// The memory meter animates at creation only when the running-apps tab is the one shown.
		if (selectedTab == 0)
			startThread();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Both lists are rebuilt when the activity comes back, since processes and recents may
		// have changed meanwhile.
		reloadTasks();
		reloadRecents();
	}
	
	private void initDB() {
	}
	/**
	 * Returns true when no entry in appList has the same package name, by a linear scan.
	 */
	private boolean checkAppList(List<ApplicationInfo> appList, ApplicationInfo info){
		for(int i = 0; i < appList.size(); i++){
			if (appList.get(i).packageName.equals(info.packageName))
				return false;
		}
		return true;
	}

	private void reloadTasks() {
		PackageManager packageManager = getPackageManager();
		ActivityManager mgr = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		List<ActivityManager.RunningAppProcessInfo> procList = mgr.getRunningAppProcesses();
		
		// With no process list, it returns before building an adapter or updating the memory text.
		if(procList == null || procList.size() == 0){ return; }
		
		for(ActivityManager.RunningAppProcessInfo appProcInfo : procList){
			if (appProcInfo == null || appProcInfo.pkgList == null) { continue; }
			final int size = appProcInfo.pkgList.length;
			
			// One process can host several packages, and each is looked up on its own.
			for (int i = 0; i < size; i++) {
				ApplicationInfo appInfo = null; 
				
				try {
					appInfo = packageManager.getApplicationInfo(appProcInfo.pkgList[i], PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					Log.w(LOG_TAG, "Error retrieving ApplicationInfo for pkg:"	+ appProcInfo.pkgList[i]);
					continue;
				}
				
				// This launcher's own package is never listed, so it cannot kill itself.
				if (appInfo == null || appInfo.packageName.toString().equals(getPackageName()))
					continue;
				
				// Updated system apps and non-system apps are listed
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					// The same package can show up in several processes, so it is added only once.
					if (checkAppList(appList, appInfo)){
						appList.add(appInfo);
					}
				} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (checkAppList(appList, appInfo)){
						appList.add(appInfo);
					}
				}
			}
		}
		
		adapter_task = new ApplicationInfoAdapter(this, appList, im);
		listTask = (ListView)findViewById(R.id.task_listview);
		listTask.setAdapter(adapter_task);
		// Restores scrolling to the row last removed, so the list does not jump back to the top
		// after a kill.
		listTask.setSelection(btnPosition);
		adapter_task.setOnTaskListener(this);
		
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mgr.getMemoryInfo(mi);
		// availMem is in bytes; dividing by 1024*1024 gives MiB, e.g. 734003200 bytes becomes 700.
		int memFree = (int)(mi.availMem / (1024L * 1024L));
		int memTotal = (int)(Utilities.getTotalMem() / (1024L));
		int memUsed = memTotal - memFree;
		
		String text = "Used Memory : " + memUsed + "M" + " (Total " + memTotal + "M)";
		memFreeText.setText(text);
		// Integer percentage of memory in use, e.g. total 2000 and free 700 give 1300*100/2000 =
		// 65; memTotal must be nonzero.
		usedCount = ((memTotal - memFree)*100)/memTotal;
	}

	private void reloadRecents() {

		ActivityManager manager = (ActivityManager)this.getSystemService(Activity.ACTIVITY_SERVICE);
		final List<ActivityManager.RecentTaskInfo> recentTasks = manager.getRecentTasks(MAX_RECENT_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		List<Intent> intents = new ArrayList<Intent>();
		for(int i = 0; i < recentTasks.size(); i++) {
			// Entries without a base intent or component are skipped, because both the adapter and
			// the click handler read the component.
			if ( recentTasks.get(i).baseIntent == null || recentTasks.get(i).baseIntent.getComponent() == null) 
				continue;
			
			// Copies the base intent so the flag and component changes below stay off the task
			// record's own intent.
			final Intent intent = new Intent(recentTasks.get(i).baseIntent);
			// When the task records an original activity, that component replaces the one in the
			// base intent.
			if (recentTasks.get(i).origActivity != null){ 
				intent.setComponent(recentTasks.get(i).origActivity);
			}
			
			// Clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and adds FLAG_ACTIVITY_NEW_TASK, leaving
			// every other flag bit as it was.
			intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);

			// Drops this launcher's own tasks and any intent that no longer resolves to an
			// activity.
			if(!intent.getComponent().getPackageName().toString().equals(this.getPackageName()) ) {
				PackageManager pm = getPackageManager();
				ResolveInfo info = pm.resolveActivity(intent, 0);

				if( info != null ){

					intents.add(intent);
				}
			}
			
		}
		adapter_recent = new RecentAdapter(this, intents, im);
		listRecent = (ListView)findViewById(R.id.task_recent_listview);
		listRecent.setAdapter(adapter_recent);
		
	}
	
	private void initLayout() {
		// Application context, used later by initIconpack and the animation loaders, so it must be
		// set first.
		context = getApplicationContext();
		
		final TabHost tabHost = (TabHost)findViewById(R.id.task_tab);
		// setup() is required before adding tabs to a TabHost found through findViewById.
		tabHost.setup();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        LinearLayout tab1layout = (LinearLayout)inflater.inflate(R.layout.task_tab1, null);
        LinearLayout tab2layout = (LinearLayout)inflater.inflate(R.layout.task_tab2, null);
        
        TabHost.TabSpec tss1 = tabHost.newTabSpec(TAB_ST1);
        tss1.setIndicator(tab1layout);
        tss1.setContent(R.id.task_linear_listview);
        tabHost.addTab(tss1);

        TabHost.TabSpec tss2 = tabHost.newTabSpec(TAB_ST2);
        tss2.setIndicator(tab2layout);
        tss2.setContent(R.id.recent_linear_listview);
        tabHost.addTab(tss2);
        
        
        // The listener is attached after the saved tab is restored, so the restore does not fire
        // onTabChanged before progressBar is looked up below.
        tabHost.setCurrentTab(selectedTab);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) 
			{
				if (tabId.equals(TAB_ST1))
				{
					selectedTab = 0;
					reloadTasks();
					startThread();
				}
				else if (tabId.equals(TAB_ST2))
				{
					selectedTab = 1;
					// On the recents tab, the bar jumps straight to the last computed percentage
					// without animating.
					progressBar.setProgress(usedCount);
					reloadRecents();
				}
			}
		});
        
    	progressBar =(CustomProgressBar)findViewById(R.id.mem_progress);
    	progressBar.setSourceImage(R.drawable.task_prgrss_bar2);
    	
		taskBtn = (Button)findViewById(R.id.task_btn);
		
		memUsedText = (TextView)findViewById(R.id.mem_text_used);
		memFreeText = (TextView)findViewById(R.id.mem_text_free);
		
	}

	/**
	 * Step size grows with the remaining gap and shrinks with the time left until endTime. For
	 * example, usedCount 60, count 0 and 1000 ms left give 60/1000*60 = 3.6. With 5 left and 900
	 * ms to go the step is 0.33, which truncates to 0 until endTime passes. After that calTime is
	 * 1, so the step becomes gap*usedCount and is clamped by the caller.
	 */
	private float calProgress(){
		long curTime = System.currentTimeMillis();
		long calTime;
		if(curTime >= endTime){
			calTime = 1;
		}else{
			calTime = endTime - curTime;
		}
		return (float)(usedCount-count) / calTime * usedCount;
	}
	
	private int count = 0;
	private int usedCount = 0;
	
	
	/**
	 * Each message moves count one step toward usedCount, updates the bar and the percentage text,
	 * and posts itself again after 1 ms until the two are equal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        
			if (count == usedCount)
				return;
			
			if (count < usedCount)
			{
				count += (int)calProgress();
				// Clamps so rising progress never overshoots the target.
				if (count > usedCount)
					count = usedCount;
				progressBar.setProgress(count);
				
				String progtext;
				progtext = String.valueOf(progressBar.getProgress()) + "%";
				memUsedText.setText(progtext);
				handler.sendEmptyMessageDelayed(0, 1);
			}
			else
			{
				count += (int)calProgress();
				// When count starts above usedCount the step is negative, and this clamp stops the
				// fall at the target.
				if (count < usedCount)
					count = usedCount;
				progressBar.setProgress(count);
				
				String progtext;
				progtext = String.valueOf(progressBar.getProgress()) + "%";
				memUsedText.setText(progtext);
				handler.sendEmptyMessageDelayed(0, 1);
			}
		};
	};
	
	private void startThread(){
		// Opens a one-second window for calProgress and sends the first message of the handler
		// loop.
		endTime = System.currentTimeMillis() + 1000;
		handler.sendEmptyMessage(0);
	}

	private void initEvent() {
		listRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a recent task relaunches it through onGridRecentItemClick.
				onGridRecentItemClick(position);
			}
		});
		
		
		taskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				killBackgroundTasks();
				
			}
		});
		
		
	}
	
	private void initIconpack(){
		
		MxPreference mp = new MxPreference(context,  "com.syvalin.mxhome.preference");
		String str = mp.getKeyStringValue(getString(R.string.key_mx_list_iconpacks));
		
		// An empty stored choice falls back to the default icon pack named in resources.
		if (str.equals(null) || str.equals("")) {
			im = new IconpackManager(context, getString(R.string.val_mx_list_iconpacks));
		} else {
			im = new IconpackManager(context, str);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void onGridTaskItemClick(int position) {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// From FROYO on, only background processes are killed; older releases use
			// restartPackage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				activityManager.killBackgroundProcesses(adapter_task.getActivityInfoForPosition(position).packageName);
			} else {
				activityManager.restartPackage(adapter_task.getActivityInfoForPosition(position).packageName);
			}

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
		}
		// Rebuilds the list and restarts the meter, then clears btnFlag so another row can be
		// removed.
		reloadTasks();
		startThread();
		setBtnFlag(false);
	}

	protected void onGridRecentItemClick(int position) {
		
		Intent intent = adapter_recent.getIntentInfoForPosition(position);
		
		try {
			if( intent != null ){
				// Marks the launch as coming from the recents history.
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			}
			else{
				sLog.e(LOG_TAG, "Recent app intent is null!!");
			}
		}
		catch (Exception e) {
			final Intent packageIntent = new Intent(intent.getAction());
			packageIntent.setPackage(intent.getComponent().getPackageName());
			packageIntent.setFlags(intent.getFlags());
			
			PackageManager pm = getPackageManager();
			ResolveInfo info = pm.resolveActivity(packageIntent, 0);
			// Points the intent at the activity resolved by action within its package.
			intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,info.activityInfo.name));
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			e.printStackTrace();
		}
		finally {
			try {
				startActivity(intent);
			}
			catch (Exception e) {
			// Fall back to the package's launcher entry
			Intent launchIntent =getPackageManager().getLaunchIntentForPackage(intent.getComponent().getPackageName());
			startActivity(launchIntent);
			}
			finally {
				// Whichever launch path ran, this screen zooms out and finishes.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		}
	}
	
	private void killBackgroundTasks()  {
		// Each listed package is killed in its own try, so one failure does not stop the rest.
		for(int i = 0; i < adapter_task.list.size(); i++) {
			try {
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					activityManager.killBackgroundProcesses(adapter_task.getActivityInfoForPosition(i).packageName);
				} else {
					activityManager.restartPackage(adapter_task.getActivityInfoForPosition(i).packageName);
				}
			}
			catch (Exception e) {	
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		// The list and meter are rebuilt 200 ms later on the main thread rather than right after
		// the kills.
		eventHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadTasks();
				startThread();
			}
		}, 200);
	}
	
	@Override
	public void clearBtn(int position) {
		// Ignored while an earlier removal animation is still running.
		if(getBtnFlag() == false){
			setBtnFlag(true);
			
			int first = listTask.getFirstVisiblePosition();
			// Converts the adapter position into a child index, e.g. position 7 with first visible
			// 4 gives child 3.
			viewPosition = position-first;
			btnPosition = position;
			
			try{
				Animation aniFade = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast);
				aniFade.setDuration(300);
				// Slides rows up by the removed row's height, so the rows below move into its
				// place.
				TranslateAnimation aniUp = new TranslateAnimation(0, 0, 0, -listTask.getChildAt(viewPosition).getHeight());
				aniUp.setDuration(300);
				
				aniFade.setAnimationListener(new Animation.AnimationListener (){
							@Override
							public void onAnimationStart(Animation arg0) {}
							@Override
							public void onAnimationRepeat(Animation arg0) {}
							@Override
							public void onAnimationEnd(Animation arg0) {
								// When the removed row is the last visible child, no rows below it
								// animate, so the fade's end must trigger the kill.
								if( listTask.getChildCount()-1 == viewPosition){
									eventHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											onGridTaskItemClick(btnPosition);
										}
									}, 10);
								}
								// Keeps the faded row hidden until the reload replaces it.
								listTask.getChildAt(viewPosition).setVisibility(View.INVISIBLE);
							}
        				});
				listTask.getChildAt(viewPosition).startAnimation(aniFade);
				// Every row below the removed one shares the same slide-up animation.
				for( int i = viewPosition + 1; i < listTask.getChildCount(); i++ ){
					if( i == listTask.getChildCount()-1){
						// Only the last sliding row carries the listener, so the kill runs once
						// after the slide ends.
						aniUp.setAnimationListener(new Animation.AnimationListener (){
							@Override
							public void onAnimationStart(Animation arg0) {}
							@Override
							public void onAnimationRepeat(Animation arg0) {}
							@Override
							public void onAnimationEnd(Animation arg0) {
								eventHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										onGridTaskItemClick(btnPosition);
									}
								}, 10);
								
							}
        				});
						listTask.getChildAt(i).startAnimation(aniUp);
					}
					else{
						listTask.getChildAt(i).startAnimation(aniUp);
					}
				}
			}catch(Exception e){
				// If any step fails, for example a missing child view, the animation is skipped
				// and the package is killed at once.
				onGridTaskItemClick(btnPosition);
			}
		}
	}
	
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}
	
	@Override
	public void onBackPressed() {
		// Fades the whole screen out before the default back handling runs.
		final Animation ani = AnimationUtils.loadAnimation(context, R.anim.fade_out_task);
		ani.setAnimationListener(new Animation.AnimationListener (){
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				onBack();
			}
        });
		findViewById(R.id.task_main_layout).startAnimation(ani);
	}
	
	/**
	 * Runs the default back behavior directly, so it skips the fade in onBackPressed and does not
	 * start it again.
	 */
	private void onBack() {
		super.onBackPressed();
	}
	
	/**
	 * Reads and writes of btnFlag are synchronized on this activity.
	 */
	private synchronized void setBtnFlag(boolean flag){
		btnFlag = flag;
	}
	private synchronized boolean getBtnFlag(){
		return btnFlag;
	}
	
}
