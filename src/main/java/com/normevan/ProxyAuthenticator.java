/*
 * Supplies proxy credentials read from the activity's prefs on each call, falling back to empty
 * strings when "proxy_user" or "proxy_pass" is unset.
 */
package com.normevan;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator
{
  final MainActivity activity;

  ProxyAuthenticator(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public PasswordAuthentication getPasswordAuthentication()
  {
    return new PasswordAuthentication(activity.prefs.getString("proxy_user", ""), activity.prefs.getString("proxy_pass", "").toCharArray());
  }
}
