/*
 * Handles the connect button: passes the list's checked row position to connectToServer, or
 * ListView's invalid position of -1 when no row is checked.
 */
package com.normevan;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    ConnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        int position = activity.serverList.getCheckedItemPosition();
        activity.connectToServer(position);
    }
}
