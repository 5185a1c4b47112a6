/*
 * Hosts the theme picker: a CustomGallery paged through ImageAdapter, a PageIndicator kept in step
 * with the selected page, and a button that opens a web page or store search for the current
 * theme. A tap becomes a theme slot, computed from the gallery page and the child picked within
 * it. ApplyTheme then either launches that theme package with the MX_Load action or, for slot 0,
 * restores the default and records it in preferences.
 */
package com.syvalin.mxhome.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.desktop.PageIndicator;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.webview.MxWebView;

//테마를 선택하는 클래스
public class ThemePreference extends Activity {

	private static String LOG_TAG = "MXHome";

	private static final int CONFIRM_UPDATE = 3;
	CustomGallery gallery;
	public ImageAdapter imageAdapter;
	TextView themenum;
	PageIndicator pageIndicator;
	int nowposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.theme_preference);

		imageAdapter = new ImageAdapter(this);
		gallery = (CustomGallery) findViewById(R.id.custom_gallery);
		gallery.setAdapter(imageAdapter);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAnimationDuration(300);
		gallery.setCallbackDuringFling(true);

		LinearLayout mainLinear = (LinearLayout) findViewById(R.id.change_theme_main);

		pageIndicator = new PageIndicator(this, 10);
		pageIndicator.setIndicatorType(1);
		// The indicator is sized to the adapter's page count and starts at page 0.
		pageIndicator.setItems(imageAdapter.getCount(), 0);
		mainLinear.addView(pageIndicator);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 해당테마를 클릭했을시 그테마로 이동
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (gallery.selectedpage != -1)
				{
					// position은 페이지번호, selectedpage는 해당페이지안의 이미지자식중 하나를 선택한것임 (0~3)
					if (imageAdapter.mImageIds.length > position * 4 + gallery.selectedpage)// 선택한 페이지가 테마개수범위내라면
						ApplyTheme(position * 4 + gallery.selectedpage);
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// 선택된 상태가 바뀌었을시에는 현재 페이지인디케이터를 변경하고 현재 포지션값을 갱신한다.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pageIndicator.fullIndicate(position);
				nowposition = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 마켓 으로 가는 버튼
		Button button = (Button) findViewById(R.id.market_btn);
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The listener acts only on ACTION_UP and returns false, so the touch is not
				// consumed and the button keeps its normal touch handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					PackageManager pm = getApplicationContext().getPackageManager();
					String curtheme = MxSettingHelper.getPreferenceStringValue(getString(R.string.key_mx_list_themes), getApplicationContext(), MxSettingValue.MXHOME_PREFERENCE, getString(R.string.val_mx_list_themes));
					// The stored theme value has the form package@version, so the text before the
					// last '@' is the theme's package name.
					String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));

					try {

						// Reads the theme's key_theme_mid string to build the MID extra for the
						// web view; if the package or that string cannot be resolved, the catch
						// opens a store search instead.
						Resources themeres = pm.getResourcesForApplication(curthemepackage);
						int resId = themeres.getIdentifier("key_theme_mid", "string", curthemepackage);

						Intent intent = new Intent(getApplicationContext(), MxWebView.class);
						intent.putExtra("URL", "http://themes.example/mx/app/Info.do?cmd=getUrl");
						intent.putExtra("MID", "mid=" + themeres.getString(resId));
						ThemePreference.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						sLog.i(LOG_TAG, "key_theme_mid is 0x0 !!");

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=MXHome"));
						startActivity(intent);
					}

				}

				return false;
			};
		});
	}

	public void setText(int position, String text1, int total) {
		// Shows the one-based position over the total, for example position 0 of 6 gives "1 / 6".
		themenum.setText((position + 1) + " / " + total);
	}

	private void ApplyTheme(int position) {

		// Slots whose package lookup failed when the adapter was built have result false and get
		// the CONFIRM_UPDATE dialog instead.
		if (imageAdapter.result[position]) {

			String str;
			Intent intentpo;
			Intent defalutsettingintent;

			if (position != 0) {
				// A chosen theme package is started through its launch intent with the action
				// replaced by MX_Load; this branch does not write the theme preference.
				str = imageAdapter.values[position].toString().substring(0, imageAdapter.values[position].toString().lastIndexOf('@'));
				intentpo = imageAdapter.pm.getLaunchIntentForPackage(str).setAction("MX_Load");
				startActivity(intentpo);
			} else {
				// Slot 0 relaunches this app's own package the same way, broadcasts
				// <package>.action.defaultsetting and stores <package>@0 as the current theme, so
				// a value like pkg@42 is saved as pkg@0.
				str = imageAdapter.values[0].toString().substring(0, imageAdapter.values[0].toString().lastIndexOf('@'));
				intentpo = imageAdapter.pm.getLaunchIntentForPackage(str).setAction("MX_Load");
				startActivity(intentpo);
				defalutsettingintent = new Intent(str + ".action.defaultsetting");
				this.sendBroadcast(defalutsettingintent);
				MxSettingHelper.setPreferenceStringValue(getString(R.string.key_mx_list_themes), str + "@" + 0, this, MxSettingValue.MXHOME_PREFERENCE);

				sLog.e(LOG_TAG, " send broadcast action : " + str + ".action.defaultsetting");
			}
		} else {
			showDialog(CONFIRM_UPDATE);
		}

	}
}
