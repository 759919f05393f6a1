package com.normevan;

import android.content.DialogInterface;

/**
 * Every button using this listener calls openUpgrade; which is ignored.
 */
class ReconnectDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ReconnectDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUpgrade();
    }
}
