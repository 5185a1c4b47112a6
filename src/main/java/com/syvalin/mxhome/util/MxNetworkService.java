package com.syvalin.mxhome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MxNetworkService {
	private Context context;

	public MxNetworkService(Context context) {
		this.context = context;
	}

	/**
	 * Reports true when the mobile or Wi-Fi network is connected; a device without that network
	 * type has no info for it.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isMobileConnect = mobile != null && mobile.isConnected();
		boolean isWifiConnect = wifi != null && wifi.isConnected();

		if (isMobileConnect || isWifiConnect) {
			return true;
		}
		return false;
	}
}
