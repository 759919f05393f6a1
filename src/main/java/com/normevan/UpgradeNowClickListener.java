/*
 * Forwards a click on the view it is set on to the activity's openUpgrade; the view itself is
 * ignored.
 */
package com.normevan;

import android.view.View;

class UpgradeNowClickListener implements View.OnClickListener {
    final MainActivity activity;

    UpgradeNowClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.openUpgrade();
    }
}
