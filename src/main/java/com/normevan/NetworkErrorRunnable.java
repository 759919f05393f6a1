/*
 * Shows the dialog that follows any exception in the license check; it joins the error and
 * network_error strings with no separator, so any spacing must come from the string resources.
 */
package com.normevan;

import com.normevan.hideme.R;

class NetworkErrorRunnable implements Runnable {
    final LicenseCheckRunnable licenseTask;

    NetworkErrorRunnable(com.normevan.LicenseCheckRunnable licenseCheckRunnable) {
        this.licenseTask = licenseCheckRunnable;
    }

    @Override
    public void run() {
        licenseTask.activity.showErrorDialog(licenseTask.activity.getString(R.string.error) + licenseTask.activity.getString(R.string.network_error));
    }
}
