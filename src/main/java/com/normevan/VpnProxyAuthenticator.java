/*
 * Reads proxy_user and proxy_pass from preferences at each challenge, defaulting to empty strings;
 * VpnConfigTask installs it as the default Authenticator.
 */
package com.normevan;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class VpnProxyAuthenticator extends Authenticator {
    final VpnConfigTask task;

    VpnProxyAuthenticator(VpnConfigTask task) {
        this.task = task;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(task.activity.prefs.getString("proxy_user", ""), task.activity.prefs.getString("proxy_pass", "").toCharArray());
    }
}
