/*
 * Acts on a connection check made on resume: with no connection the activity disconnects the VPN,
 * otherwise it binds to the VPN service.
 */
package com.normevan;

import android.util.Log;

class ResumeConnectionListener implements ConnectionCallback {
    final MainActivity activity;

    ResumeConnectionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onConnectionChecked(boolean hasConnection) {
        Log.v("XStream VPN", "Resume : has connection : " + hasConnection);
        if (!hasConnection) activity.disconnectVpn();
        else activity.bindVpnService();
    }
}
