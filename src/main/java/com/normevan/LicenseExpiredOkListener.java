/*
 * After the license-expired dialog is acknowledged, queues an immediate server ping for the server
 * at the activity's connected index.
 */
package com.normevan;

import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

class LicenseExpiredOkListener implements DialogInterface.OnClickListener {

    /**
     * Only the owner's activity is used.
     */
    final LicenseExpiredRunnable owner;

    LicenseExpiredOkListener(LicenseExpiredRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.scheduler.schedule(new ServerPingTask(owner.activity, owner.activity.findConnectedIndex()), 0, TimeUnit.SECONDS);
    }
}
