// Stand-in for the embedded OpenVPN library's profile manager.
package com.normevan.openvpn.core;

import android.content.Context;

import com.normevan.hideme.R;
import com.normevan.openvpn.VpnProfile;

public class VpnManager {
    private static VpnManager instance;

    private VpnProfile profile;
    private Context context;

    private VpnManager() {
    }

    public static synchronized VpnManager getInstance(Context context) {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void setProfile(VpnProfile profile) {
        this.profile = profile;
    }

    /** Fills in what the engine needs and the config left out. */
    public void prepareProfile(Context context, VpnProfile profile) {
        if (profile.remotePort == null || profile.remotePort.isEmpty()) {
            profile.remotePort = "1194";
        }
        if (profile.name == null) {
            profile.name = context.getString(R.string.app);
        }
    }

    public void attachContext(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void stopVpn() {
        VpnCore.stop();
    }
}
