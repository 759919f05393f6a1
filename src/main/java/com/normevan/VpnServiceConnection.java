package com.normevan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.normevan.openvpn.core.LocalBinder;

/**
 * Publishes the bound service through activity.vpnService.
 */
class VpnServiceConnection implements ServiceConnection {

    final MainActivity activity;

    VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.

        LocalBinder mLocalBinder = (LocalBinder) service;
        // vpnService stays null until this runs, so callers must check it before use.
        activity.vpnService = mLocalBinder.getService();
        Log.v("TunnelApp", "bound to service");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Android calls this when the service's process is lost, not when unbinding normally.
        activity.vpnService = null;
        Log.v("TunnelApp", "unbound from service");
    }
}
