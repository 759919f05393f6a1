// Stand-in for the embedded OpenVPN library's in-process service binder.
package com.normevan.openvpn.core;

import android.os.Binder;

public class LocalBinder extends Binder {
    private final OpenVpnService service;

    LocalBinder(OpenVpnService service) {
        this.service = service;
    }

    public OpenVpnService getService() {
        return service;
    }
}
