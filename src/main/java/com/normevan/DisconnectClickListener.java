/*
 * Handles the disconnect button by delegating straight to the activity's disconnectVpn; it holds
 * no state of its own.
 */
package com.normevan;

import android.view.View;

class DisconnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    DisconnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.disconnectVpn();
    }
}
