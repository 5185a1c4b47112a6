/*
 * Fills a list with one row per ApplicationInfo, showing the app's label and icon and a button.
 * getView reuses or inflates the row and binds the entry at that position. The button's tag
 * carries the position, and a click passes it to the listener's clearBtn. The view and widget
 * fields are scratch space that each getView call overwrites.
 */
package com.syvalin.mxhome.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.util.MxResources;

import java.util.List;

public class ApplicationInfoAdapter extends BaseAdapter implements  View.OnClickListener {
    private ApplicationInfo info;
    private Context context;
    public List<ApplicationInfo> list;
    private View view;
    private ImageView imageView;
    private Button btn;
    private TextView textView;
    private String title;
    private Drawable icon;
    private IconpackManager im;
    private MxResources resources;
    private PackageManager pm;
    private TaskInterface listener;

    public ApplicationInfoAdapter(Context context, List<ApplicationInfo> list, IconpackManager im){
        this.context = context;
        this.list = list;
        this.im = im;
        resources = new MxResources(context.getResources());
        pm = context.getPackageManager();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns no item and id 0 for every row; callers reach entries through
     * getActivityInfoForPosition instead.
     */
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

        textView = (TextView) view.findViewById(R.id.item_list_app_name);
        imageView = (ImageView) view.findViewById(R.id.item_list_icon_image);
        btn = (Button) view.findViewById(R.id.item_list_btn);
        info = list.get(position);
        title = info.loadLabel(pm).toString();
        // The icon pack manager turns the app's own icon into a thumbnail; a null result falls
        // back to the generic application drawable below.
        icon = im.createIconThumbnail(info.loadIcon(pm), context);

        // An empty label shows the package name instead.
        if ("".equals(title)) {
            title = info.packageName;
        }
        if (icon == null) {
            icon = resources.getDrawable(R.drawable.ic_launcher_application);
        }
        if (title != null && title.length() > 0 && icon != null) {
            imageView.setImageDrawable(icon);
            textView.setText(title);
        }
        // The position rides on the button because one listener serves every row's button.
        btn.setTag(position);
        btn.setOnClickListener(this);
        return view;

    }
    private View setupView(View convertView) {
        View view = convertView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // CENTER_CROP is set only when a row is inflated; reused rows keep it from then on.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.task_item_list_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_list_icon_image);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return view;
    }

    public ApplicationInfo getActivityInfoForPosition(int position) {
        return list == null ? null : list.get(position);
    }

    public void setOnTaskListener(TaskInterface setUp) {
        listener = setUp;
    }

    @Override
    public void onClick(View v) {
        // setOnTaskListener must run before any button is clicked, or listener is null here.
        listener.clearBtn((Integer) v.getTag());
    }
}
