/*
 * Lists resolved activities as single text rows showing each one's label and icon. Every row is
 * tagged with the activity's package name so a click handler can tell which entry was chosen
 * without the ResolveInfo.
 */
package com.syvalin.mxhome.iconpack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvalin.mxhome.R;

import java.util.List;

/**
 * installed iconpackList
 *
 */
public class IconpackAdapter extends ArrayAdapter<ResolveInfo> {
	private final Context mContext;
    private final LayoutInflater mInflater;

    public IconpackAdapter(Context context, List<ResolveInfo> List) {
        // Resource id 0 is never inflated by ArrayAdapter here, because getView supplies its own
        // row layout.
        super(context, 0, List);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public IconpackAdapter(Context context) {
    	// Starts empty; rows appear once items are added through ArrayAdapter.
    	super(context, 0);
    	mContext = context;	
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ResolveInfo info = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
        }

        final PackageManager pm = mContext.getPackageManager();

        // The row layout must have a TextView as its root, since recycled and new views alike are
        // cast to it.
        final TextView textView = (TextView) convertView;
        textView.setTag(info.activityInfo.applicationInfo.packageName);
        textView.setText(info.activityInfo.loadLabel(pm));
        textView.setCompoundDrawablesWithIntrinsicBounds(info.activityInfo.loadIcon(pm),
                null, null, null);

        return convertView;
    }
}
