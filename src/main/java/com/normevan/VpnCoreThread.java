/*
 * Runs VpnCore.startVpn off the caller's thread with the activity's vpnProfile and base context,
 * both read when the thread starts.
 */
package com.normevan;

import com.normevan.openvpn.core.VpnCore;

class VpnCoreThread extends Thread {
    final MainActivity activity;

    VpnCoreThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        VpnCore.startVpn(this.activity.vpnProfile, this.activity.getBaseContext());
    }
}
