/*
 * Forwards a click on its view to the owning UpgradeActivity's startWebPayment.
 */
package com.normevan;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
    final UpgradeActivity activity;

    UpgradeClickListener(UpgradeActivity upgradeActivity) {
        this.activity = upgradeActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startWebPayment();
    }
}
