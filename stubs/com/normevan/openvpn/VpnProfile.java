// Stand-in for the embedded OpenVPN library's connection profile.
package com.normevan.openvpn;

import android.content.Context;

import com.normevan.hideme.R;

public class VpnProfile {
    public String name;
    public String remoteHost;
    public String remotePort = "1194";
    public boolean useUdp = true;
    public boolean authUserPass;
    public String username;
    public String password;
    public String caCert;
    public String extraConfig;
    /** The session's VPN user. */
    public String sessionId;
    /** The session's VPN password. */
    public String serverIp;

    public int checkError(Context context) {
        return remoteHost == null || remoteHost.isEmpty() ? R.string.missing_remote : R.string.no_error_found;
    }
}
