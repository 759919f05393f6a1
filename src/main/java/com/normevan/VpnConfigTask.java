/*
 * Fetches a VPN configuration for a chosen recent-server index from the connected server's address
 * and passes the result to writeConfigAndConnect. doInBackground builds the command URL, connects
 * directly or through the preference proxy, and returns either the response body or an error
 * string. onPostExecute rejects errors and any body lacking the expected user line, turns the
 * markup into lines and appends proxy directives. The choice of directives follows the static
 * MainActivity.proxyType set during the fetch.
 */
package com.normevan;

import android.os.AsyncTask;
import android.util.Log;

import com.time.format.util.TimestampFormatter;
import com.normevan.hideme.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class VpnConfigTask extends AsyncTask<Integer, Void, String> {
    final MainActivity activity;

    VpnConfigTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    protected String doInBackground(Integer... params) {
        try {

            // This installs a process-wide default Authenticator, but only when both proxy host
            // and user are set.
            if (!activity.prefs.getString("proxy_host", "").equals("") && !activity.prefs.getString("proxy_user", "").equals("")) {
                try {
                    Authenticator.setDefault(new VpnProxyAuthenticator(this));
                    Log.v("XStream VPN", "Set password authenticator for : " + activity.prefs.getString("proxy_user", ""));
                } catch (Exception e) {
                    Log.e("XStream VPN", "Couldn't set password authenticator", e);
                }
            }
            // The protocol preference defaults to the udp string; only tcp adds a proto parameter.
            String protocol = activity.prefs.getString("protocol", activity.getString(R.string.udp));
            String url = AppConfig.app.getServers().get(activity.findConnectedIndex()).getAddress();
            // params[0] indexes the recent-server list for the server id and desired address,
            // while the base URL comes from the full server list at findConnectedIndex; spaces in
            // the timestamp become dashes.
            String commandUrl = url + "/?cmd=VPNC&ver=" + XStreamApp.appVersion + "&device=1&uniqueid=" + MainActivity.uniqueId + "&partner=normevan&server=" + AppConfig.app.getRecentServers().get(params[0]).getId() + "&desiredip=" + AppConfig.app.getRecentServers().get(params[0]).getFirstAddress() + "&systamp=" + TimestampFormatter.format().replaceAll(" ", "-");
            // key and sessid are appended only when non-empty.
            if (AppConfig.app != null && AppConfig.app.getKey() != null && !AppConfig.app.getKey().equals(""))
                commandUrl += "&key=" + AppConfig.app.getKey();

            if (AppConfig.app != null && AppConfig.app.getVpnUser() != null && !AppConfig.app.getVpnUser().equals(""))
                commandUrl += "&sessid=" + AppConfig.app.getVpnUser();

            if(protocol.equals(activity.getString(R.string.tcp))) {
                commandUrl += "&proto="+activity.getString(R.string.tcp);
            }

            // The full URL is logged only when these two AppConfig values are equal.
            if (AppConfig.pendingMessage.equals(AppConfig.clientKey))
                Log.v("XStream VPN", "VPNC : getting : " + commandUrl);
            URL apiEndpoint = new URL(commandUrl);

            HttpsURLConnection connection;
            // Both host and port are needed; a non-numeric port makes parseInt throw, and the
            // outer catch returns the error string.
            if (!activity.prefs.getString("proxy_host", "").equals("") && !activity.prefs.getString("proxy_port", "").equals("")) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                Log.v("XStream VPN", "Trying http proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                try {
                    connection = (HttpsURLConnection) apiEndpoint.openConnection(proxy);
                    connection.setConnectTimeout(50_000);
                    connection.setReadTimeout(300_000);
                    // connect reaches the proxy here, so a proxy that refuses HTTP falls to SOCKS
                    connection.connect();
                    // proxyType is set only after the HTTP proxy connect succeeds.
                    MainActivity.proxyType = "HTTP";
                } catch (Exception e) {
                    Log.e("XStream VPN", "Http proxy connection failed", e);
                    proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                    Log.v("XStream VPN", "Trying socks proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                    try {
                        // The SOCKS connection is not connected here, so a SOCKS failure surfaces
                        // at getInputStream below; if opening it throws, the HTTP exception is
                        // rethrown.
                        connection = (HttpsURLConnection) apiEndpoint.openConnection(proxy);
                        connection.setConnectTimeout(50_000);
                        connection.setReadTimeout(300_000);
                        MainActivity.proxyType = "SOCKS";
                    } catch (Exception x) {
                        Log.e("XStream VPN", "Socks proxy connection failed", x);
                        throw e;
                    }
                }
            } else {
                // Direct connections use the short 5 s connect and 30 s read timeouts.
                connection = (HttpsURLConnection) apiEndpoint.openConnection();
                connection.setConnectTimeout(5_000);
                connection.setReadTimeout(30_000);
            }
            String data = "";
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) data += line;
                reader.close();

            } catch (Exception e) {
                Log.e("XStream VPN", "error in https request", e);
                e.printStackTrace();
            } finally {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("XStream VPN", "could not disconnect https connection", e);
                    e.printStackTrace();
                    throw e;
                }
            }
            // Bodies starting with the error string or "ERR:" are reported through sendErrorReport
            // but still returned; an "ERR:" body then fails the user-line check.
            if (data.startsWith(activity.getString(R.string.error)) || data.startsWith("ERR:")) {
                Log.v("XStream VPN", "Post error on VPNC error");
                activity.sendErrorReport(data);
            }
            if (AppConfig.pendingMessage.equals(AppConfig.clientKey))
                Log.v("XStream VPN", "VPNC : Got back-end response : " + data);
            return data;
        } catch (Exception e) {
            Log.e("XStream VPN", "Exception while getting vpn configuration", e);
            return activity.getString(R.string.error)+activity.getString(R.string.state_conn_error);
        }
    }

    @Override
    protected void onPostExecute(String data) {

        // The error-prefix check runs first, so local failures never reach the user-line check.
        if (data.startsWith(activity.getString(R.string.error))) {
            Log.e("XStream VPN",data);
            activity.showServerUnavailable();
            return;
        }

        // The body must begin with "VPNUserOK: " followed by the current VPN user; e.g. user "u1"
        // requires "VPNUserOK: u1".
        if (!data.startsWith("VPNUserOK: " + AppConfig.app.getVpnUser())) {
            activity.showServerUnavailable();
            return;
        } else {

            // Removes the user line up to its first "<br />", then the config header, then turns
            // the remaining markers into newlines; "VPNUserOK: u1<br />VPNConfig: <br />client<br
            // />dev tun" becomes "client\ndev tun".
            data = data.replaceAll("VPNUserOK: .*?<br />", "");
            data = data.replaceAll("VPNConfig: <br />", "");
            data = data.replaceAll("<br />", "\n");

            // Directives are appended after the last config line, each preceded by "\r\n"; HTTP
            // mode adds proxy retry and 60-second timeouts.
            if (MainActivity.proxyType.equals("HTTP")) {
                data = data + "\r\nhttp-proxy-retry";
                data = data + "\r\nhttp-proxy-timeout 60";
                data = data + "\r\nconnect-timeout 60";
                if (!activity.prefs.getString("proxy_user", "").equals("")) {
                    try {
                        // Write proxy credentials to a file in the cache dir.
                        File file = new File(activity.getApplicationContext().getCacheDir(), "password.txt");
                        // The file holds the user, then the password, on separate lines;
                        // FileWriter overwrites any earlier file, and its path is passed to
                        // http-proxy with basic auth.
                        FileWriter writer = new FileWriter(file);
                        writer.write(activity.prefs.getString("proxy_user", "") + "\r\n");
                        writer.write(activity.prefs.getString("proxy_pass", "") + "\r\n");
                        writer.close();

                        Log.v("XStream VPN", "Wrote paasword to : " + file.getAbsolutePath());
                        data = data + "\r\nhttp-proxy " + activity.prefs.getString("proxy_host", "") + " " + activity.prefs.getString("proxy_port", "") + " " + file.getAbsolutePath() + " basic";
                    } catch (Exception e) {
                        Log.e("XStream VPN", "Could not create password file", e);
                        activity.showServerUnavailable();
                        return;
                    }
                } else {
                    // Without a proxy user, the directive carries only host and port.
                    data = data + "\r\nhttp-proxy " + activity.prefs.getString("proxy_host", "") + " " + activity.prefs.getString("proxy_port", "");
                }
                String agentString = "Mozilla/5.0+(Windows;+U;+Windows+NT+5.0;+en-GB;+rv:1.7.6)+Gecko/20050226+Firefox/1.0.1";
                // A fixed user agent is passed to the proxy through http-proxy-option AGENT.
                data = data + "\r\nhttp-proxy-option AGENT " + agentString;
            }
            // SOCKS mode writes the same credential file, but its directive names no auth method
            // and adds no proxy timeout line.
            if (MainActivity.proxyType.equals("SOCKS")) {
                data = data + "\r\nsocks-proxy-retry";
                data = data + "\r\nconnect-timeout 60";
                if (!activity.prefs.getString("proxy_user", "").equals("")) {
                    try {
                        // Write proxy credentials to a file in the cache dir.
                        File file = new File(activity.getApplicationContext().getCacheDir(), "password.txt");
                        FileWriter writer = new FileWriter(file);
                        writer.write(activity.prefs.getString("proxy_user", "") + "\r\n");
                        writer.write(activity.prefs.getString("proxy_pass", "") + "\r\n");
                        writer.close();

                        Log.v("XStream VPN", "Wrote paasword to : " + file.getAbsolutePath());
                        data = data + "\r\nsocks-proxy " + activity.prefs.getString("proxy_host", "") + " " + activity.prefs.getString("proxy_port", "") + " " + file.getAbsolutePath();
                    } catch (Exception e) {
                        Log.e("XStream VPN", "Could not create password file", e);
                        activity.showServerUnavailable();
                        return;
                    }
                } else {
                    data = data + "\r\nsocks-proxy " + activity.prefs.getString("proxy_host", "") + " " + activity.prefs.getString("proxy_port", "");
                }
            }

            // Only this path reaches writeConfigAndConnect; every rejection above returns earlier.
            activity.writeConfigAndConnect(data);
        }
    }
}
