// Stand-in for the embedded OpenVPN library's log levels.
package com.normevan.openvpn.core;

public enum LogLevel {
    LEVEL_INFO, LEVEL_ERROR, LEVEL_WARNING, LEVEL_VERBOSE, LEVEL_WAITING_FOR_USER_INPUT
}
