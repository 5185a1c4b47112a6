/*
 * Backs the recent-apps list, where each position holds a launch intent. getView resolves that
 * intent through the package manager and loads the activity's label and icon. It passes the icon
 * through the icon pack manager to get a thumbnail, then binds both into a recycled or newly
 * inflated row. getItem and getItemId carry no data, so callers read a row's intent through
 * getIntentInfoForPosition.
 */
package com.syvalin.mxhome.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.util.MxResources;

import java.util.List;

public class RecentAdapter extends BaseAdapter {
	private Context context;
	private List<Intent> list;
	private IconpackManager im;
	
	private MxResources resources;
	private PackageManager pm;
	
	/**
	 * Scratch holders that every getView call overwrites, so they carry no meaning from one row to
	 * the next.
	 */
	private View view;
	private TextView textView;
	private ImageView imageView;
	
	private Intent intent;
	private ResolveInfo info;
	private ActivityInfo activityInfo;
	
	private String title;
	private Drawable icon; 
	
	public RecentAdapter(Context mContext, List<Intent> list, IconpackManager im){
		this.context = mContext;
		this.list = list;
		this.im = im;
		
		// Wraps the context's resources and is used only to load the fallback drawables below.
		this.resources = new MxResources(mContext.getResources());
		pm= mContext.getPackageManager();
	}
	
	@Override
	public int getCount() {
			return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		view = setupView(convertView);
		
		textView = (TextView)view.findViewById(R.id.item_list_app_name);
    	imageView = (ImageView)view.findViewById(R.id.item_list_icon_image);
    	
    	intent = list.get(position);
    	// resolveActivity returns null when nothing handles the intent any more, which selects the
    	// placeholder branch.
    	info = pm.resolveActivity(intent, 0);
    	
    	if(info != null){
    		activityInfo = info.activityInfo;
    		title = activityInfo.loadLabel(pm).toString();
			icon = activityInfo.loadIcon(pm);
			
			icon = im.createIconThumbnail(icon, context);
			// An empty label falls back to the package name, so a row never shows a blank title.
			if(title.equals("")){
				title = activityInfo.packageName;
			}
			
			// If the thumbnail step gives back null, the generic application icon is used instead.
			if (icon == null) {
				icon = resources.getDrawable(R.drawable.ic_launcher_application);
			}
			
	    	// The row is bound only when both title and icon exist; otherwise it keeps whatever a
	    	// recycled view last showed.
	    	if (title != null && title.length() > 0 && icon != null) {
	    		imageView.setImageDrawable(icon);
	    		textView.setText(title);
	    	}
    	}else{
    		// The activity no longer resolves, so show a placeholder entry
    		icon = resources.getDrawable(R.drawable.ic_launcher_mxhome);
    		icon = im.createIconThumbnail(icon, context);
    		imageView.setImageDrawable(icon);
    		textView.setText("delete App");
    	}
		return view;
	}

	private View setupView(View convertView) {
		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Center-crop is set only when a row is first inflated, and recycled rows keep it.
		if(convertView == null) {
			view = inflater.inflate(R.layout.task_recent_item_list_layout, null);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.item_list_icon_image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			view = convertView;
		}
		return view;
	}
	
	public Intent getIntentInfoForPosition(int position) {
		// A null list gives null; a position outside the list throws from list.get.
		return (list == null) ? null : list.get(position);
	}
}
