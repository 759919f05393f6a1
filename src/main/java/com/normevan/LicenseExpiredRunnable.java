/*
 * Handles an expired license: disconnects the VPN, resets the connect button, clears the session
 * start time, server port and saved key, then shows an error dialog whose OK button starts a
 * server ping. It builds and shows a dialog, so it must run on the UI thread.
 */
package com.normevan;

import android.app.AlertDialog;

import com.normevan.hideme.R;

class LicenseExpiredRunnable implements Runnable {

    final MainActivity activity;

    LicenseExpiredRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.disconnectVpn();
        activity.resetConnectButton();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AppConfig.app.setSessionStartTime(0L);
        AppConfig.app.setServerPort(0);
        AppConfig.app.saveKey("");
        builder.setTitle(R.string.title_error);
        builder.setMessage(activity.getString(R.string.license_expired));
        builder.setPositiveButton(android.R.string.ok, new LicenseExpiredOkListener(this));
        builder.show();

    }
}
