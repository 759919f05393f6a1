/*
 * Runnable that redraws the static traffic graph with the activity's series, titling each
 * direction with the total formatted from element 0 of the shared in and out arrays.
 */
package com.normevan;

import android.util.Log;

import com.normevan.hideme.R;
import com.normevan.openvpn.core.OpenVpnService;

class TrafficUpdater implements Runnable {

	final MainActivity activity;
	/**
	 * Shared arrays: a write to element 0 by another holder of the array shows up on the next run.
	 */
	final long[] inTraffic;
	final long[] outTraffic;

	TrafficUpdater(MainActivity activity, long[] inTraffic, long[] outTraffic) {
		this.activity = activity;
		this.inTraffic = inTraffic;
		this.outTraffic = outTraffic;
	}

	@Override
	public void run() {

		Log.v("Example VPN", "Updating traffic");

		if (MainActivity.trafficGraph != null) {

			MainActivity.trafficGraph.update(activity.trafficIn, activity.trafficOut, activity.getString(R.string.traffic_title_in) + " : " + OpenVpnService.formatBytes(inTraffic[0], false), activity.getString(R.string.traffic_title_out)
					+ " : " + OpenVpnService.formatBytes(outTraffic[0], false), activity.trafficLabels, activity.trafficScale);
		}
	}
}
