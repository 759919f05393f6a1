/*
 * Opens the upgrade screen through the activity's openUpgrade when the dialog button is pressed,
 * whichever button it was.
 */
package com.normevan;

import android.content.DialogInterface;

class UpgradeDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UpgradeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUpgrade();
    }
}
