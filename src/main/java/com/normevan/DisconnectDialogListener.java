/*
 * Ends the app through the activity's exitApp when the dialog button is pressed, whichever button
 * it was.
 */
package com.normevan;

import android.content.DialogInterface;

class DisconnectDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DisconnectDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitApp();
    }
}
