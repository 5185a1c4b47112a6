/*
 * Background thread that sends an HTTP request to the given address and keeps, as its result, the
 * line that follows a "version:" line in the response. Until run completes, getResult returns
 * EMPTY, and any exception sets ERROR.
 */
package com.syvalin.mxhome.setting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MxPreferenceNetworkThread extends Thread {
	String mAddr;
	String mResult;

	public static final String EMPTY = "EMPTY";
	public static final String ERROR = "ERROR";

	MxPreferenceNetworkThread(String addr) {
		mAddr = addr;
		mResult = EMPTY;
	}

	public void run() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mAddr);

			conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				// Only the connect phase is limited to ten seconds; no read timeout is set.
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));

					String line = null;
					Boolean bVersion = false;

					// the line following "version:" is the result
					while (true) {
						line = br.readLine();
						// This test comes before the null check, so if "version:" is the last line
						// the result becomes null. With no "version:" line, the loop ends at end
						// of stream and EMPTY remains.
						if (bVersion) {
							mResult = line;
							break;
						} else if ("version:".equals(line)) {
							bVersion = true;
						}

						if (line == null)
							break;

					}
					br.close();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			mResult = ERROR;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public String getResult() {
		return mResult;
	}
}
