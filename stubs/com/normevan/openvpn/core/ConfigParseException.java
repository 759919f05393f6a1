// Stand-in for the embedded OpenVPN library's config parse error.
package com.normevan.openvpn.core;

public class ConfigParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigParseException(String message) {
        super(message);
    }
}
