/*
 * Runs on the UI thread after a failed license check: shows the server's message in an error
 * dialog, then schedules a ServerPingTask with zero delay for the connected server on the
 * activity's scheduler.
 */
package com.normevan;

import java.util.concurrent.TimeUnit;

class LicenseFailedRunnable implements Runnable {
    final LicenseCheckRunnable licenseTask;
    final String message;

    LicenseFailedRunnable(com.normevan.LicenseCheckRunnable licenseCheckRunnable, String str) {
        this.licenseTask = licenseCheckRunnable;
        this.message = str;
    }

    @Override
    public void run() {
        licenseTask.activity.showErrorDialog(message);
        licenseTask.activity.scheduler.schedule(new com.normevan.ServerPingTask(licenseTask.activity, licenseTask.activity.findConnectedIndex()), 0, TimeUnit.SECONDS);
    }
}
