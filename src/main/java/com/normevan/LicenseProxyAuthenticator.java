/*
 * Reads proxy credentials from preferences at each challenge, so changes to proxy_user or
 * proxy_pass take effect without reinstalling the authenticator; missing values become empty
 * strings. LicenseCheckRunnable installs it as the default Authenticator.
 */
package com.normevan;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class LicenseProxyAuthenticator extends Authenticator {
    final LicenseCheckRunnable licenseTask;

    LicenseProxyAuthenticator(LicenseCheckRunnable licenseCheckRunnable) {
        this.licenseTask = licenseCheckRunnable;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(licenseTask.activity.prefs.getString("proxy_user", ""), licenseTask.activity.prefs.getString("proxy_pass", "").toCharArray());
    }
}
