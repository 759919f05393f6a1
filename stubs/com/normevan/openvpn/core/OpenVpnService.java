// Stand-in for the embedded OpenVPN library's VpnService.
package com.normevan.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import java.util.Locale;

/**
 * This stub never builds a tun interface through VpnService.Builder, so device traffic is not
 * routed through it, unlike a working OpenVPN service.
 */
public class OpenVpnService extends VpnService {
    public static final String START_SERVICE = "com.normevan.openvpn.START_SERVICE";
    private static final String[] BYTES = {"B", "KiB", "MiB", "GiB", "TiB"};
    private static final String[] BITS = {"bit/s", "kbit/s", "Mbit/s", "Gbit/s", "Tbit/s"};

    private final IBinder binder = new LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    public VpnManager getManager() {
        return VpnManager.getInstance(this);
    }

    /** Binary units for bytes; with mbit, bits per second in decimal units. */
    public static String formatBytes(long bytes, boolean mbit) {
        int unit = mbit ? 1000 : 1024;
        String[] names = mbit ? BITS : BYTES;
        double value = mbit ? bytes * 8.0 : bytes;
        if (Math.abs(value) < unit) {
            return (long) value + " " + names[0];
        }
        int i = 0;
        while (Math.abs(value) >= unit && i < names.length - 1) {
            value /= unit;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", value, names[i]);
    }
}
