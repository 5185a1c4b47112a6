/*
 * Shows a translucent panel listing up to three recently used apps from other packages, each with
 * an icon and label, and launches the one tapped. onCreate binds the three rows and the arrow
 * button and collapses the list. reloadRecent then fills intents from the system's recent tasks,
 * and setRecentView copies labels and icons for intents 1 to 3 into the rows. The arrow toggles
 * expand and reduce, which show or hide the second and third rows according to current_recent_num,
 * and tapping a row hides the dialog and hands its intent to startActivitySafely. Entry 0 of
 * intents is never shown or launched, and every touch the dialog receives hides it.
 */
package com.syvalin.mxhome;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecentDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Caps how many recent tasks are requested, so after filtering at most five intents remain:
	 * indices 0 to 4, of which only 1 to 3 are displayed.
	 */
	private static final int MAX_RECENT_NUM = 5;
	/**
	 * Tag values stored on the clickable views so onClick can tell them apart; each icon tag
	 * equals the index into intents that its row launches.
	 */
	private static final int VIEW_ARROW = 0;
	private static final int VIEW_ICON_MAIN = 1;
	private static final int VIEW_ICON_SECOND = 2;
	private static final int VIEW_ICON_THIRD = 3;
	
	private Context mContext;
	private Button btn_arrow;
	private RelativeLayout layout_main;
	private RelativeLayout layout_second;
	private RelativeLayout layout_third;
	private ImageView img_main_icon;
	private ImageView img_second_icon;
	private ImageView img_third_icon;
	private TextView txt_main_icon;
	private TextView txt_second_icon;
	private TextView txt_third_icon;
	/**
	 * Whether the second and third rows are currently shown; the arrow click flips it through
	 * expand or reduce.
	 */
	private boolean isExpand = false;
	/**
	 * Count of intents after the first one; it starts at 3, so the reduce() call in onCreate,
	 * which runs before reloadRecent, hides both the second and the third row.
	 */
	private int current_recent_num = 3;
	/**
	 * Launch intents in the order the recent tasks were returned; index 0 is skipped by both
	 * display and click handling.
	 */
	private List<Intent> intents = new ArrayList<Intent>();

	public RecentDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		mContext = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recent_layout);
        
        // Gives the dialog window the application panel type rather than the default dialog type.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        
        img_main_icon = (ImageView) findViewById(R.id.imgview_main_icon);
        img_second_icon = (ImageView) findViewById(R.id.imgview_second_icon);
        img_third_icon = (ImageView) findViewById(R.id.imgview_third_icon);
        
        txt_main_icon = (TextView) findViewById(R.id.txtview_main_icon);
        txt_second_icon = (TextView) findViewById(R.id.txtview_second_icon);
        txt_third_icon = (TextView) findViewById(R.id.txtview_third_icon);
        
        layout_main = (RelativeLayout) findViewById(R.id.layout_recent_main);
        layout_second = (RelativeLayout) findViewById(R.id.layout_recent_second);
        layout_third = (RelativeLayout) findViewById(R.id.layout_recent_third);
        
        layout_main.setOnClickListener(this);
        layout_second.setOnClickListener(this);
        layout_third.setOnClickListener(this);
        
        layout_main.setTag(VIEW_ICON_MAIN);
        layout_second.setTag(VIEW_ICON_SECOND);
        layout_third.setTag(VIEW_ICON_THIRD);

        btn_arrow = (Button) findViewById(R.id.btn_recent_arrow);
        btn_arrow.setOnClickListener(this);
        btn_arrow.setTag(VIEW_ARROW);
		
		// Runs while current_recent_num still holds its initial 3, so both extra rows start
		// invisible whatever reloadRecent later finds.
		reduce();
		
		reloadRecent();
		setRecentView();
	}
	private void setRecentView() {
		final PackageManager pm = mContext.getPackageManager();
		
		// Starts at 1, so with three intents i takes 1 and 2, filling the main and second rows
		// while the third keeps its layout defaults.
		for (int i=1; i<intents.size(); i++) {
			ResolveInfo resolveInfo = pm.resolveActivity(intents.get(i), 0);
			ActivityInfo info = resolveInfo.activityInfo;

			String title;
			Drawable icon;
			
			// Prefers the title and icon the Launcher builds for the intent, falling back to the
			// resolved activity's label and icon from PackageManager.
			ApplicationInfo appInfo = ((Launcher)mContext).infoFromApplicationIntent(mContext, intents.get(i));
			if (appInfo != null) {
				title = appInfo.title.toString();
				icon = appInfo.icon;
			} else {
				title = info.loadLabel(pm).toString();
				icon = info.loadIcon(pm);
			}
			
			// An empty label falls back to the package name.
			if (title == null || title.equals(""))
				title = info.packageName;
			
			if (icon == null)
				icon = mContext.getResources().getDrawable(R.drawable.ic_launcher_application);
			
			if (i == 1) {
				img_main_icon.setImageDrawable(icon);
				txt_main_icon.setText(title);
			}
			else if (i == 2) {
				img_second_icon.setImageDrawable(icon);
				txt_second_icon.setText(title);
			}
			else if (i == 3) {
				img_third_icon.setImageDrawable(icon);
				txt_third_icon.setText(title);
			}
		}
	}
	private void reloadRecent() {
		// Cleared first so repeated reloads do not accumulate stale entries.
		intents.clear();
		
		ActivityManager am = (ActivityManager)mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_RECENT_NUM, 2); //ActivityManager.RECENT_IGNORE_UNAVAILABLE
        
        for (int i = 0; i< recentTasks.size(); i++) {
        	if (recentTasks.get(i).baseIntent != null && recentTasks.get(i).baseIntent.getComponent() != null) {
        		// Works on a copy so the flag and component changes below leave the task's base
        		// intent untouched.
        		Intent intent = new Intent(recentTasks.get(i).baseIntent);
        		
        		if (recentTasks.get(i).origActivity != null)
        			intent.setComponent(recentTasks.get(i).origActivity);
        		
        		// Clears RESET_TASK_IF_NEEDED and sets NEW_TASK, keeping every other flag of the
        		// base intent.
        		intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
        		
        		// Keeps only intents from other packages that still resolve to an activity.
        		if (!intent.getComponent().getPackageName().toString().equals(mContext.getPackageName())
        				&& mContext.getPackageManager().resolveActivity(intent, 0) != null)
        			intents.add(intent);
        	}
        }
        
        // Example: five tasks with two filtered out leave 3 intents, so current_recent_num is 2
        // and expand shows the second row but not the third; with no intents it becomes -1.
        current_recent_num = intents.size() - 1;
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		
		
	}
	private void expand() {
		isExpand = true;
		
		// A row is shown only when an intent exists for it: the second needs at least 2 entries
		// after index 0, the third at least 3.
		if (current_recent_num > 1)
			layout_second.setVisibility(View.VISIBLE);
		if (current_recent_num > 2)
			layout_third.setVisibility(View.VISIBLE);
		
		btn_arrow.setBackgroundResource(R.drawable.recent_dialog_arrow_up);
	}
	
	private void reduce() {
		isExpand = false;
		
		if (current_recent_num > 1)
			layout_second.setVisibility(View.INVISIBLE);
		if (current_recent_num > 2)
			layout_third.setVisibility(View.INVISIBLE);
		
		btn_arrow.setBackgroundResource(R.drawable.recent_dialog_arrow_down);
	}
	
	/**
	 * Adds LAUNCHED_FROM_HISTORY and starts the intent. If adding the flag throws, the catch
	 * rebuilds the component by resolving the intent's action within its package before the
	 * finally block starts it, and if the start fails the package's launch intent is tried
	 * instead.
	 */
	public void startActivitySafely(Intent intent) {
		if (intent != null) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			} catch (Exception e) {
				// 해당 앱이 런처에 등록되지 않은 앱의 경우에 해당 앱을 실행하기 위해 Resolve 대상을 바꿔치기합시다.
				
				Intent intentToResolve = new Intent(intent.getAction());
				intentToResolve.setPackage(intent.getComponent().getPackageName());
	        	intentToResolve.setFlags(intent.getFlags());
				
				ResolveInfo resolved = mContext.getPackageManager().
										resolveActivity(intentToResolve, 0);
				
				intent.setComponent(new ComponentName(
						resolved.activityInfo.applicationInfo.packageName,
						resolved.activityInfo.name));
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				e.printStackTrace();

			} finally {
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					Intent launch = mContext.getPackageManager().
							getLaunchIntentForPackage(intent.getComponent().getPackageName());
					// A package with no launcher entry has no launch intent to fall back to.
					if (launch != null)
						mContext.startActivity(launch);
				}
			}
		} else {
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Intent launch = mContext.getPackageManager().
							getLaunchIntentForPackage(intent.getComponent().getPackageName());
				mContext.startActivity(launch);
			}
		}
    }
	
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Fewer than two intents means no row has an entry to show, so the dialog hides itself as
        // soon as it is attached.
        if (intents.size() < 2) {
        	hide();
        }
	}
	@Override
	public void onClick(View v) {
		// Every view registered with this listener in onCreate carries an Integer tag, so the
		// unboxing cast always has a value.
		int tag = (Integer) v.getTag();
		
		switch (tag) {
		case VIEW_ARROW:
			if (isExpand)
				reduce();
			else 
				expand();
			break;
		// Each row hides the dialog and then launches the intent whose index equals its tag.
		case VIEW_ICON_MAIN:
			hide();
			startActivitySafely(intents.get(1));
			break;
		case VIEW_ICON_SECOND:
			hide();
			startActivitySafely(intents.get(2));
			break;
		case VIEW_ICON_THIRD:
			hide();
			startActivitySafely(intents.get(3));
			break;
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default touch handling runs first, then the dialog hides.
        boolean rtn = super.onTouchEvent(event);
        hide();
        return rtn;
    }

}
