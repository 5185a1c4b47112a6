/*
 * Shows a web page inside an activity, posting device and store details to a URL passed in the
 * launching intent, and sends the user to an app store when needed. On create it checks for a
 * network. Then init sets up the WebView and works out a store letter and an installed store
 * package from the mobile operator code, and display posts these as form data. The store letter,
 * inapp flag and store package are shared fields: init sets them and display and goSearchMarket
 * read them, so init must run first. Link clicks, load errors, the back key and a script bridge
 * named mx_js decide whether navigation stays in the WebView or leaves through
 * startActivityException.
 */
package com.syvalin.mxhome.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.util.MxMemoryManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class MxWebView extends Activity {

	private Context mContext;
	private Activity mActivity;
	private ProgressBar progressbar;
	private WebView webView;
	/**
	 * Defaults sent when no operator matches, market letter D and inapp N; init overwrites them
	 * from venderMap.
	 */
	private String store_name = "D";
	private String isVenderMarket = "N";
	/**
	 * Set only when a matching store app is installed; null makes goSearchMarket keep the generic
	 * market search URI.
	 */
	private String vender_package = null;
	/**
	 * Keys are operator codes, a three-digit country part followed by the network digits; values
	 * are a store letter, a slash, then one or more package names joined by a pipe.
	 */
	private HashMap<String, String> venderMap = new HashMap<String, String>();
	private String urlData;
	private String tidData;
	private String midData;
	private String typeData;
	private String lngData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MxMemoryManager.gc();
		mContext = this;
		mActivity = this;

		setContentView(R.layout.webview);

		// Without a network the activity ends before init, so webView and the store fields are
		// never set up.
		if (isCheckInternet() == false) {
			String netFailString = mContext.getString(R.string.check_internet);
			Toast.makeText(mContext, netFailString, 2000).show();
			finish();
		} else {

			venderMap.put("45002", "K/com.kt.olleh.storefront|com.kt.olleh.istore");
			venderMap.put("45003", "T/com.skt.skaf.A000Z00040");
			venderMap.put("45004", "K/com.kt.olleh.storefront|com.kt.olleh.istore");
			venderMap.put("45005", "T/com.skt.skaf.A000Z00040");
			venderMap.put("45006", "L/android.lgt.appstore");
			venderMap.put("45008", "K/com.kt.olleh.storefront|com.kt.olleh.istore");

			init();
			display();
		}

	}

	@Override
	protected void onDestroy() {
		MxMemoryManager.gc();
		super.onDestroy();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.mx_webview);
		webView.setWebViewClient(new MxWebViewClient());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new MxJavaScriptInterface(), "mx_js");
		webView.getSettings().setBuiltInZoomControls(true);
		// History, form data, view and cache, disk files included, are cleared so each launch
		// starts empty before display posts.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearView();
		webView.clearCache(true);

		progressbar = (ProgressBar) findViewById(R.id.mx_web_progressbar);

		Intent intent = getIntent();
		urlData = intent.getStringExtra("URL");
		tidData = Build.MODEL.toString();
		midData = intent.getStringExtra("MID");
		typeData = "a";
		lngData = getResources().getConfiguration().locale.toString();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		VenderMNC vendermnc = new VenderMNC(tm.getNetworkOperator());
		// Detection is skipped, leaving the defaults, when the network operator is not 45006 and
		// both the operator name and the SIM operator are shorter than two characters.
		if (!vendermnc.equals("45006") && (tm.getNetworkOperatorName().length() < 2) && (tm.getSimOperator().length() < 2)) {
			// no operator information available
		} else {
			// The network operator is tried first; if it matches no key, the SIM operator code
			// replaces it.
			if (vendermnc.containsList(venderMap.keySet()) == null) {
				vendermnc = new VenderMNC(tm.getSimOperator());
			}

			String vender = vendermnc.containsList(venderMap.keySet());
			if (vender != null) {
				// A value such as X/a|b gives store_name X and the package list a|b; the pipe is
				// escaped below because split takes a regular expression.
				store_name = venderMap.get(vender).split("/")[0];
				String vd_packageName = venderMap.get(vender).split("/")[1];

				if (vd_packageName.contains("|")) { // several market packages for one operator

					for (String packagename : vd_packageName.split("\\|")) {
						if (isVenderMarketInstalled(this, packagename)) {
							// For store K a package counts only at versionCode 1102 or higher; the
							// first such package wins and return ends init, while a package that
							// cannot be found is skipped.
							if (store_name.equals("K")) { // KT market is used only from versionCode 1102 on
								try {
									PackageInfo packageInfo = getPackageManager().getPackageInfo(packagename, 0);
									if (packageInfo.versionCode >= 1102) {
										vender_package = packagename;
										isVenderMarket = "Y";
										return;
									}
								} catch (PackageManager.NameNotFoundException e) {
								}

							} else {
								// Other stores keep looping, so the last installed package in the
								// list is the one kept.
								vender_package = packagename;
								isVenderMarket = "Y";

							}
						}
					}
				} else {
					if (isVenderMarketInstalled(this, vd_packageName)) {
						vender_package = vd_packageName;
						isVenderMarket = "Y";
					}
				}
			}
		}

	}

	private void display() {
		StringBuilder postData = new StringBuilder(1024);

		// The body reads &MID&tid=model&ttype=a&lng=locale&market=letter&inapp=Y or N; with no
		// operator match it ends market=D&inapp=N. Values are appended as they are.
		postData.append("&").append(midData).append("&tid=").append(tidData).append("&ttype=").append(typeData).append("&lng=").append(lngData).append("&market=").append(store_name).append("&inapp=").append(isVenderMarket);
		webView.postUrl(urlData, EncodingUtils.getBytes(postData.toString(), "BASE64"));

	}

	public static boolean isVenderMarketInstalled(Context con, String marketPackageName) {
		boolean result = false;

		PackageManager pm = con.getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int nSize = appList.size();
		for (int i = 0; i < nSize; i++) {
			ApplicationInfo app = appList.get(i);
			// Matches by substring, so any installed package whose name contains marketPackageName
			// counts; the scan stops at the first hit.
			if (app.packageName.indexOf(marketPackageName) != -1) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void goSearchMarket() {
		String uri = "market://search?q=" + "mxhome";
		if (vender_package != null) {

			if (vender_package.equals("com.kt.olleh.storefront") || vender_package.equals("com.kt.olleh.istore")) {
				uri = "cstore://search?N_ID=A&KEYWORD=mxhome";
			} else if (vender_package.equals("android.lgt.appstore")) { // LGT
				uri = "ozstore://SEARCH/mxhome";
			} else if (vender_package.equals("com.skt.skaf.A000Z00040")) { // SKT
				uri = "tstore://SEARCH_ACTION/0/mxhome";
			}
		}

		startActivityException(this, uri);
	}

	public static boolean startActivityException(Context con, String uri) {
		// con must be an Activity or this cast throws ClassCastException.
		Activity act = (Activity) con;
		boolean result = true;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// With request code -1, startActivityIfNeeded returns true when a new activity was
			// started, and only then is this one finished.
			if (act.startActivityIfNeeded(intent, -1)) {
				act.finish();
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				// When the URI has no handler, the generic market search is tried once; result is
				// false even if that fallback opens.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "mxhome"));
				if (act.startActivityIfNeeded(intent, -1)) {
					act.finish();
				}
			} catch (ActivityNotFoundException e2) {
				e2.printStackTrace();
			}
			result = false;
		}
		return result;
	}

	/**
	 * Holds an operator code split into a three-digit country part and the rest; for 45008, mcc is
	 * 450 and mnc is 8.
	 */
	class VenderMNC {
		public int mcc;
		public int mnc;

		public VenderMNC(String operator) {
			// Null, strings of three characters or fewer, and non-numeric text leave both fields
			// at 0.
			if (operator != null && operator.length() > 3) {
				try {
					mcc = Integer.parseInt(operator.substring(0, 3));
					mnc = Integer.parseInt(operator.substring(3, operator.length()));
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Overloads rather than overrides Object.equals and compares numerically, so 45005 and
		 * 450005 both match mcc 450, mnc 5; non-numeric input throws NumberFormatException.
		 */
		public boolean equals(String operator) {
			if (operator != null && operator.length() > 3) {
				return mcc == Integer.parseInt(operator.substring(0, 3)) && mnc == Integer.parseInt(operator.substring(3, operator.length()));
			} else
				return false;
		}

		/**
		 * Returns the first key that equals this code, or null; among venderMap's keys at most one
		 * can match.
		 */
		public String containsList(Set<String> list) {
			String res = null;
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				String vender = iterator.next();
				if (equals(vender)) {
					return vender;
				}
			}

			return res;
		}

	}

	public boolean isCheckInternet() {

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A network that is still connecting also counts as available.
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null) {
			// There are no active networks.
			return false;
		} else if (ni.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	class MxWebViewClient extends WebViewClient {

		/**
		 * Returning true stops WebView from loading the URL itself. Null and same-host http links
		 * are loaded here. Anything else, such as a store scheme, is URL-decoded and passed to
		 * startActivityException, which may finish this activity.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only the page's own site opens here, with the script bridge; other links go out.
			if (url == null || ((url.startsWith("http")) && Uri.parse(urlData).getHost().equals(Uri.parse(url).getHost()))) {
				view.loadUrl(url);
			} else {
				String DecodeUrl = URLDecoder.decode(url);
				MxWebView.startActivityException((Activity) mContext, DecodeUrl);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			progressbar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			progressbar.setVisibility(View.INVISIBLE);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Log.e("MxWebView", "onReceivedError code : " + errorCode + " url=" + failingUrl);
			// Any load error sends the user to a store search, and this activity finishes if a
			// store opens.
			goSearchMarket();
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through WebView history first and leaves the activity only when none is left.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exposed to page scripts as mx_js: goBack reports whether a history step was taken, and
	 * finish closes the activity.
	 */
	class MxJavaScriptInterface {

		public boolean goBack() {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return false;
			}
		}

		public void finish() {
			mActivity.finish();
		}

	}

}
