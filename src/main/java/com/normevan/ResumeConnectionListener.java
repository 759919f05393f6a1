package com.normevan;

import android.util.Log;

class ResumeConnectionListener implements com.normevan.ConnectionCallback {
    final MainActivity activity;

    ResumeConnectionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onConnectionChecked(boolean hasConnection) {
        Log.v("XStream VPN", "Resume : has connection : " + String.valueOf(hasConnection));
        if (!hasConnection) activity.disconnectVpn();
        else activity.bindVpnService();
    }
}
