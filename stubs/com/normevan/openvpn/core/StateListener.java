// Stand-in for the embedded OpenVPN library's state listener.
package com.normevan.openvpn.core;

public interface StateListener {
    void updateState(String state, String logmessage, int localizedResId, LogLevel level);
}
