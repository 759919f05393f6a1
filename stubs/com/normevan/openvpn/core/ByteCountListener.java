// Stand-in for the embedded OpenVPN library's traffic listener.
package com.normevan.openvpn.core;

public interface ByteCountListener {
    void updateByteCount(long in, long out, long diffIn, long diffOut);
}
