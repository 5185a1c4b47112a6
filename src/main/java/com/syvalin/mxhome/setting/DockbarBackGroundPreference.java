/*
 * Lets the user pick the dock bar background: four built-in previews (values 0 to 3), a user image
 * (4) and, when an icon pack other than this app's is active, an icon-pack theme item (5). Each
 * item sits at the list position equal to its value. The choice lives in mSelectValue, where "-1"
 * means the checkbox has switched the background off, and mPreValue keeps the last choice so it
 * can be restored when the box is ticked again. Choosing item 4 chains an image picker into a crop
 * activity, and the cropped file is decoded into mDockBarInfo.mBitmap and shown as a scaled
 * preview. Only the commit button writes the value and, for a new image, stores the bitmap through
 * LauncherModel; commit and cancel both then detach the list, recycle the bitmap and finish.
 */
package com.syvalin.mxhome.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvalin.mxhome.DockBarResourceInfo;
import com.syvalin.mxhome.FastBitmapDrawable;
import com.syvalin.mxhome.LauncherModel;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DockbarBackGroundPreference extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener  {
	
	/** Action name for the crop activity */
	public static final String ACTION_GET_CROPCUT =   "com.syvalin.mxhome.intent.action.getcropcut";
	/** extra key name for Uri data; */
	public static final String EXTRA_IMAGEURI = "com.syvalin.mxhome.intent.extra.imageuri";
	public static String MXHOME_THEME_PREFERENCE;
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	/**
	 * Request code for the system image picker; its result is passed on to the crop activity.
	 */
	public final int REQUEST_PICK_PICTURE_FORCROP = 100;
	/**
	 * Request code for the crop activity, whose result carries a file path in the "data" extra.
	 */
	public final int REQUEST_PICK_CROPPICTURE = 101;
			
	public Button mBtn_save;
	public View mView_TransLayout;
	public View mView_CheckBoxParent;
	public CheckBox mCheckboxLayout;
	private ListView mListview;
	private DockbarBackGroundAdapter mAdapter;
	SharedPreferences mLauncherPreference;
	public View mView_StyleListGroup;	
	/**
	 * Current choice as the string of a list position, or "-1" when the background is off.
	 */
	String mSelectValue;
	/**
	 * Choice to restore when the checkbox is ticked again; it is updated each time the box is
	 * unticked.
	 */
	String mPreValue;
	/**
	 * Position checked when the background is re-enabled with no earlier choice: 3, or 5 when the
	 * icon-pack item exists.
	 */
	int mDefaultDockbarBg;
	SharedPreferences mSharedPreferences;
	/**
	 * Set only after a crop succeeds, so commit writes the database only for a newly chosen image.
	 */
	boolean isDockbarBitmapChange = false;
	/**
	 * User image and its id loaded from the launcher database; the bitmap is replaced after a crop
	 * and recycled on close.
	 */
	private DockBarResourceInfo mDockBarInfo;
	
	/**
	 * Consumes every touch it receives, so the overlay shown while the background is off swallows
	 * taps.
	 */
	View.OnTouchListener mTouchListener =new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference manager must be pointed at this file before getSharedPreferences, so that
		// the reads, the listener and the commit all use it.
		getPreferenceManager().setSharedPreferencesName(MXHOME_PREFERENCE);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		mSharedPreferences = getPreferenceManager().getSharedPreferences();
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// Read before Init_DockBar_Item, which may remap a stored 5 to 3, and before onCreateView,
		// which checks the list item from it.
		mSelectValue = mSharedPreferences.getString(getString(R.string.key_mx_dockbar_background_style2)  ,getString(R.string.val_mx_dockbar_background_style2));
		mPreValue = mSelectValue;
		Init_DockBar_Item();

		// onCreateView is this class's own method, called directly here to build the layout.
		addContentView(onCreateView(null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

	}
	
	public void Init_DockBar_Item(){
		ArrayList<DockBarEntrys> adapterItems = new ArrayList<DockBarEntrys>();
		
		adapterItems.add(new DockBarEntrys(this, R.drawable.dockbar_prev1, -1, String.valueOf(0)));
		adapterItems.add(new DockBarEntrys(this, R.drawable.dockbar_prev2, -1, String.valueOf(1)));
		adapterItems.add(new DockBarEntrys(this, R.drawable.dockbar_prev3, -1, String.valueOf(2)));
		adapterItems.add(new DockBarEntrys(this, R.drawable.dockbar_prev4, -1, String.valueOf(3)));
		// ArrayAdapter keeps this list, so the items added below still appear in the adapter.
		mAdapter = new DockbarBackGroundAdapter(this, R.layout.setting_dockbar_background_preview, adapterItems);
		
		mDockBarInfo = new DockBarResourceInfo();
		LauncherModel.dockbarResourceLoadDatabase(this, mDockBarInfo);
		
		// User image entry at position 4; when no stored bitmap exists, it shows its label text
		// instead of a preview.
		DockBarEntrys items = new DockBarEntrys(this, -1, getResources().getString(R.string.mx_dockbar_background_userItem), String.valueOf(4));
		
		if(mDockBarInfo.mBitmap!=null){
			items.mDrawable = onExchangeDraw();
		}
		adapterItems.add(items);
		
		MxSettingValue prefIconpacks = new MxSettingValue(this,getString(R.string.key_mx_list_iconpacks),
				MxSettingValue.DATATYPE_STRING, MxSettingValue.MXHOME_PREFERENCE);
		prefIconpacks.updateValue();
		String loadedIconpack = prefIconpacks.getStringValue();
		// The stored icon pack has the form "package@type", so the value must contain '@'.
		String curIconPackage = loadedIconpack.substring(0, loadedIconpack.indexOf('@'));
		
		PackageManager pm = getPackageManager();
		Intent mxiconpackintent = new Intent("com.syvalin.mxhome.action.ACTION_PICK_ICONPACK");
		mxiconpackintent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> mxlist = pm.queryIntentActivities(mxiconpackintent, 0);
		String iconpackEntry=null;
		// Each Iconpack is built with type 0, so only a stored value ending in "@0" can match.
		for (ResolveInfo info : mxlist) {		
			Iconpack iconinfo = new Iconpack(pm, info, 0);
			String value = iconinfo.mIconpackPackage + "@" + iconinfo.mIconpackType;
			if(loadedIconpack.equals(value)){
				iconpackEntry = iconinfo.mIconpackName.toString();
				break;
			}
		}

		// Without a foreign icon pack, item 5 is never added, so a stored "5" becomes "3" in both
		// mSelectValue and mPreValue.
		if(curIconPackage.equals(getPackageName()) || iconpackEntry == null){
			mDefaultDockbarBg = 3; //default
			if(mSelectValue.equals(String.valueOf(5))){
				mSelectValue = String.valueOf(3);
				mPreValue = mSelectValue;
			}
		}else{
			mDefaultDockbarBg = 5; //iconpacktheme

			adapterItems.add(new DockBarEntrys(this, -1, iconpackEntry, String.valueOf(5)));	
		}
	}	

	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView_StyleListGroup = inflater.inflate(R.layout.setting_dockbar_background, null);
		
		mCheckboxLayout = (CheckBox)mView_StyleListGroup.findViewById(R.id.check_dockbar_backgrond);
		// Registered before the state is restored below; the setChecked(true) call there runs this
		// listener, which needs mBtn_save to be found first.
		mCheckboxLayout.setOnCheckedChangeListener(onCheckChangeListener);

		mListview = (ListView)mView_StyleListGroup.findViewById(R.id.listview_dockbar_backgrond_style);
		final TextView listTextHeader =  (TextView)mView_StyleListGroup.findViewById(R.id.textview_listheader);

		listTextHeader.setText(getResources().getString(R.string.mx_dockbar_background_list));
		mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {	
				// Positions equal entry values, so the position string is the value saved on
				// commit.
				mSelectValue = Integer.toString(position);
			
				mBtn_save.setClickable(true);
				mBtn_save.setEnabled(true);
				
				// Picking the user image opens the picker; save stays disabled until
				// onActivityResult delivers a cropped bitmap, unless one is already loaded.
				if(4 == position){
					requestImage(REQUEST_PICK_PICTURE_FORCROP);
					if(mDockBarInfo==null || mDockBarInfo.mBitmap==null){
						mBtn_save.setClickable(false);
						mBtn_save.setEnabled(false);
					}
				}
			}
		});
		
		mBtn_save = (Button) mView_StyleListGroup.findViewById(R.id.btn_commit);
		mBtn_save.setOnClickListener(this);
		mView_StyleListGroup.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		mView_TransLayout = mView_StyleListGroup.findViewById(R.id.linear_transfo);
		mView_TransLayout.setOnTouchListener(mTouchListener);
		
		mView_CheckBoxParent = mView_StyleListGroup.findViewById(R.id.linear_checkbox_layout);
		mView_CheckBoxParent.setOnClickListener(this);

		mListview.setAdapter(mAdapter);
		
		if(mSelectValue.equals("-1")){
			mCheckboxLayout.setChecked(false);
			mView_TransLayout.setVisibility(View.VISIBLE);
		}else {
			mCheckboxLayout.setChecked(true);
			int checkin = 1;
			// A value that fails to parse leaves index 1, and an index past the end of the list
			// leaves no item checked.
			try{ 
				checkin = Integer.parseInt(mSelectValue);
			}catch (Exception e) {				
			}
			if( mListview.getCount() > checkin ){
				mListview.setItemChecked(checkin, true);
			}
			mView_TransLayout.setVisibility(View.GONE);
		}
		
		return mView_StyleListGroup;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
	

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the destroyed activity is no longer called
		// back.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Start intent to have user pick a file.
	 */
	void requestImage(int requestCode) {
		final Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickerIntent.setType("image/*");
		startActivityForResult(pickerIntent, requestCode);
	}

	/**
	 * With islocal, the app's own crop action receives the picked URI as an extra; otherwise a
	 * generic image GET_CONTENT request is sent. The output size also sets the aspect ratio, and a
	 * null savePath is sent as an empty string.
	 */
	void requestCropImage(Uri imageuri, int w, int h, int requestCode,	boolean islocal, String savePath) {
		final Intent intent;
		if(islocal){
			intent = new Intent(ACTION_GET_CROPCUT);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_IMAGEURI, imageuri);
		}else{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");			
		}
			int width = w;
            int height = h;
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);            
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);
            intent.putExtra("savePath", (savePath==null ? "" : savePath));
    	
		startActivityForResult(intent, requestCode);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored, so the earlier bitmap and save
		// state stay as they were.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case REQUEST_PICK_PICTURE_FORCROP:
					Uri imageuri = data.getData();
					String savePath = getDatabasePath("mxHomeDockBarCrop_Imsi.jpg").getPath();

					// The crop size is 480 by 90 passed through onExchangePixel; for example, 480
					// becomes 320 dp, which is 640 px at density 2.0. The crop is saved under the
					// app's database directory.
					requestCropImage(imageuri, onExchangePixel(480), onExchangePixel(90), REQUEST_PICK_CROPPICTURE, true, savePath);
					return;
				case REQUEST_PICK_CROPPICTURE:
					// The crop activity returns a file path rather than the image; if decoding
					// fails, the bitmap becomes null and the preview and save button are left
					// alone.
					String bitmapPath = data.getStringExtra("data");
					mDockBarInfo.mBitmap = BitmapFactory.decodeFile(bitmapPath);
	
					if(mDockBarInfo.mBitmap!=null){
						isDockbarBitmapChange = true;
	
						mBtn_save.setClickable(true);
						mBtn_save.setEnabled(true);
						
						// Item 4 is the user image entry; its preview is rebuilt from the new
						// bitmap.
						mAdapter.getItem(4).mDrawable = onExchangeDraw();
						mAdapter.notifyDataSetChanged();
					}
					return;
			}
		}
	}
	
	CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				// Re-enabling restores the remembered choice, or the default position when there
				// is none; for example, after choosing 2 and unticking, ticking again gives 2.
				if(mSelectValue.equals("-1")){
					if(mPreValue.equals("-1")){
						mListview.setItemChecked(mDefaultDockbarBg, true);
						mSelectValue = String.valueOf(mDefaultDockbarBg);
					}else
						mSelectValue = mPreValue;
				}else{
					// The user image cannot be saved while no bitmap is loaded.
					if(mSelectValue.equals(String.valueOf(4))){
						if(mDockBarInfo==null || mDockBarInfo.mBitmap==null){
							mBtn_save.setClickable(false);
							mBtn_save.setEnabled(false);
						}
					}
				}
				
				mView_TransLayout.setVisibility(View.GONE);

			} else {
				// Turning the background off can always be saved; the current choice moves to
				// mPreValue and "-1" is selected.
				mBtn_save.setClickable(true);
				mBtn_save.setEnabled(true);

				mView_TransLayout.setVisibility(View.VISIBLE);
				mPreValue = mSelectValue;
				mSelectValue = "-1";
			}
		}
	};
	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
			// A tap anywhere on the checkbox row toggles the box, which runs
			// onCheckChangeListener.
			case R.id.linear_checkbox_layout: {
				mCheckboxLayout.setChecked(!mCheckboxLayout.isChecked());
				break;
			}
			case R.id.btn_commit: {
				
				if(mSelectValue.equals(String.valueOf(4))){
					if(mDockBarInfo.mBitmap!=null && isDockbarBitmapChange){ 
						LauncherModel.dockbarResourceInDatabase(this, mDockBarInfo.mBitmap, mDockBarInfo.mId);
					}
				}
				
				mSharedPreferences.edit().putString(getString(R.string.key_mx_dockbar_background_style2), mSelectValue).commit();
			}
			// Commit has no break, so both commit and cancel reach this block, which detaches the
			// adapter, recycles the bitmap and finishes.
			default:{
				if(mListview!=null)
					mListview.setAdapter(null);
				

                if(mAdapter==null){
					mAdapter.clear();
					mAdapter = null;
				}

				if(mDockBarInfo!=null)
					if(mDockBarInfo.mBitmap!=null){
						// After recycling, the bitmap must not be drawn or scaled again.
						mDockBarInfo.mBitmap.recycle();
						mDockBarInfo.mBitmap = null;
					}
				
				finish();
				break;
			}
		}
	}
	
	/**
	 * Reads an icon-pack activity's package, label and version code; the version stays 0 when the
	 * package lookup fails.
	 */
	public class Iconpack{
		public String mIconpackPackage;
		public CharSequence mIconpackName;
		public int mVersion;
		public int mIconpackType;

		public Iconpack(PackageManager pm, ResolveInfo resolveinfo, int iconpacktype){
			mIconpackPackage = resolveinfo.activityInfo.packageName;

			try {
				mVersion = pm.getPackageInfo(mIconpackPackage, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mIconpackName = resolveinfo.loadLabel(pm);
			mIconpackType = iconpacktype;
		}
	}
	class CustomHolder {
    	public TextView text = null;
    	public RadioButton checkButton = null;
	}
    /**
     * Shows each entry either as a preview drawable or as a text label, and reuses each row's
     * views through the CustomHolder stored in its tag.
     */
    private class DockbarBackGroundAdapter extends ArrayAdapter<DockBarEntrys> {
    	public DockbarBackGroundAdapter(Context context, int resource, List<DockBarEntrys> objects) {
			super(context, resource, objects);
		}
    
    	public View getView(int position, View convertView, ViewGroup parent) { 
    		View row = convertView;
    		CustomHolder holder;
			if (row == null) {
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				row = inflater.inflate(R.layout.setting_dockbar_background_preview, null);
	
				holder = new CustomHolder();
				row.setTag(holder);
				
				holder.text = (TextView)row.findViewById(R.id.list_view_row_text);
				holder.checkButton = (RadioButton)row.findViewById(R.id.list_view_row_radio_btn);
			} else {
				holder = (CustomHolder) convertView.getTag();
			}
			row.setId(position);
			
			DockBarEntrys itemEntrys = getItem(position);

			// Entries without a drawable show their text indented 14 dp on a transparent
			// background; when the text is null, toString throws and "System" is shown instead.
			if(itemEntrys.mDrawable==null){
				try{
					holder.text.setText(itemEntrys.mText.toString());
				}catch(Exception e){
					holder.text.setText("System");
				}
				holder.text.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				holder.text.setPadding(Utilities.diptopx(14, getContext()), 0, 0, 0);
			}else{
				// Preview entries show only the drawable, set as the text view's background with
				// no padding.
				holder.text.setText(null);
				holder.text.setBackgroundDrawable(itemEntrys.mDrawable);
				holder.text.setPadding(0, 0, 0, 0);
			}

			return row;
	    }
    }
	
	/**
	 * Needs a non-null mDockBarInfo.mBitmap; each call creates a new scaled copy at preview size.
	 */
	public Drawable onExchangeDraw(){
		return new FastBitmapDrawable(
				Bitmap.createScaledBitmap(mDockBarInfo.mBitmap, onExchangePixel(190), onExchangePixel(40), true));
	}
	
	/**
	 * Treats the argument as pixels at density 1.5: it converts pixel/1.5 dp to this screen's
	 * pixels and truncates, so 90 gives 60 dp, or 120 px at density 2.0.
	 */
	public int onExchangePixel(int pixel){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (pixel/1.5), getResources().getDisplayMetrics());	
	}
	
	/**
	 * List item holding an optional preview drawable, an optional label and the value string
	 * matching its position; a resource id of -1 means none and leaves that field null.
	 */
	class DockBarEntrys {	
		public DockBarEntrys(Context context, int DrawableResoureId, int textResourceId, String value){

			if(DrawableResoureId != -1){
				this.mDrawable = context.getResources().getDrawable(DrawableResoureId);
			}
			
			if(textResourceId != -1){
				this.mText = context.getResources().getString(textResourceId);
			}	
			this.mValue = value;
		}
				
		public DockBarEntrys(Context context, int DrawableResoureId, String text, String value){

			if(DrawableResoureId != -1){
				this.mDrawable = context.getResources().getDrawable(DrawableResoureId);
			}
			
			if(text != null){
				this.mText = text;
			}	
			this.mValue = value;
		}
				
		public String mText;
		public String mValue;
		public Drawable mDrawable;
	}
	
	
	
}
