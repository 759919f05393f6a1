package com.normevan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	/**
	 * Checks internet connection from activity.
	 */
	public static void checkConnection(Activity activity, String urlToCheck, ConnectionCallback callback) {
		checkConnectionWithContext(activity.getApplicationContext(), urlToCheck, callback);
	}

	/**
	 * Checks internet connection from application context
	 */
	public static void checkConnectionWithContext(Context context, String urlToCheck, ConnectionCallback callback) {
		// A null callback skips the whole check, including the background URL probe.
		if (callback != null) {
			boolean internetReachable = isNetworkConnected(context);
			// When offline, the callback fires once, with false right away, and nothing is probed.
			if (!internetReachable) {
				callback.onConnectionChecked(false);
				return;
			}
			// otherwise the URL is probed in the background
			ConnectionCheckTask checkTask = new ConnectionCheckTask();
			checkTask.setCallback(callback);
			checkTask.execute(urlToCheck);
		}
	}

	public static boolean isNetworkConnected(Context context) {
	    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    final NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    final NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    
	    // Only Wi-Fi and mobile count; any other transport, such as Ethernet, gives false.
	    return (mWifi != null && mWifi.isConnected() || mMobile != null && mMobile.isConnected());
	}
}
