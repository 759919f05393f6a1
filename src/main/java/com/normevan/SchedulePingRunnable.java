/*
 * Runs on the UI thread after a successful license check and schedules a ServerPingTask for the
 * connected server index on the activity's scheduler with zero delay.
 */
package com.normevan;

import java.util.concurrent.TimeUnit;

class SchedulePingRunnable implements Runnable {
    final LicenseCheckRunnable licenseTask;

    SchedulePingRunnable(com.normevan.LicenseCheckRunnable licenseCheckRunnable) {
        this.licenseTask = licenseCheckRunnable;
    }

    @Override
    public void run() {
        licenseTask.activity.scheduler.schedule(new com.normevan.ServerPingTask(licenseTask.activity, licenseTask.activity.findConnectedIndex()), 0, TimeUnit.SECONDS);
    }
}
