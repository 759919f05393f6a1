/*
 * Asks the connected server's address for a license result over HTTPS, either directly or through
 * a proxy taken from preferences. The outcome is stored in AppConfig's server port field, 1 for
 * success and 0 otherwise. Results reach the UI through runnables posted with runOnUiThread:
 * SchedulePingRunnable on success, LicenseFailedRunnable with the server's text on failure, and
 * NetworkErrorRunnable on any exception. Those helpers reach the activity through this runnable's
 * activity field.
 */
package com.normevan;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class LicenseCheckRunnable implements Runnable {
    final MainActivity activity;

    LicenseCheckRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        try {
            // Installs a process-wide default Authenticator only when both a proxy host and a
            // proxy user are set; from then on it answers credential challenges for any later
            // connection in the process.
            if (!activity.prefs.getString("proxy_host", "").equals("") && !activity.prefs.getString("proxy_user", "").equals("")) {
                try {
                    Authenticator.setDefault(new com.normevan.LicenseProxyAuthenticator(this));
                    Log.v("XStream VPN", "Set password authenticator for : " + activity.prefs.getString("proxy_user", ""));
                } catch (Exception e) {
                    Log.e("XStream VPN", "Couldn't set password authenticator", e);
                }
            }
            // The base URL comes from the full server list at findConnectedIndex; an index outside
            // that list throws into the outer catch, which shows the network error.
            String url = AppConfig.app.getServers().get(activity.findConnectedIndex()).getAddress();
            String licenseUrl = url + "/?key=" + AppConfig.app.getKey() + "&getlickey=1&partner=normevan";
            URL apiEndpoint = new URL(licenseUrl);
            // The full request URL, key included, is logged only when these two AppConfig values
            // are equal.
            if (AppConfig.pendingMessage.equals(AppConfig.clientKey)) Log.v("XStream VPN", "getting : " + licenseUrl);
            HttpsURLConnection connection = null;
            // A proxy is used only when both host and port are set; a non-numeric port makes
            // parseInt throw into the outer catch.
            if (!activity.prefs.getString("proxy_host", "").equals("") && !activity.prefs.getString("proxy_port", "").equals("")) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                Log.v("XStream VPN", "Trying http proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                try {
                    // openConnection with a proxy does not contact the proxy, so this normally
                    // succeeds; the SOCKS branch runs only if opening itself throws.
                    connection = (HttpsURLConnection) apiEndpoint.openConnection(proxy);
                    connection.setConnectTimeout(50_000);
                    connection.setReadTimeout(300_000);
                    MainActivity.proxyType = "HTTP";
                } catch (Exception e) {
                    Log.e("XStream VPN", "Http proxy connection failed", e);
                    proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                    Log.v("XStream VPN", "Trying socks proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                    try {
                        connection = (HttpsURLConnection) apiEndpoint.openConnection(proxy);
                        connection.setConnectTimeout(50_000);
                        connection.setReadTimeout(300_000);
                        MainActivity.proxyType = "SOCKS";
                    } catch (Exception x) {
                        Log.e("XStream VPN", "Socks proxy connection failed", x);
                        // If SOCKS also fails, the original HTTP exception is rethrown, not the
                        // SOCKS one.
                        throw e;
                    }
                }
            } else {
                // Direct connections get short timeouts (5 s connect, 30 s read), while proxied
                // ones get 50 s and 300 s.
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
                Log.e("XStream VPN", "error in http request : " + e.getMessage(), e);
                throw e;
            } finally {
                // The connection is disconnected whether or not the read failed; a read error is
                // still rethrown to the outer catch.
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("XStream VPN", "could not disconnect http connection : " + e.getMessage(), e);
                    throw e;
                }
            }
            Log.v("XStream VPN", "licence checking returned : " + data);
            // A body containing "SUCCESS" anywhere counts as valid; ServerListAdapter reads the
            // port flag set here to decide whether to hide lock icons.
            if (data.contains("SUCCESS")) {
                AppConfig.app.setServerPort(1);
                Log.v("XStream VPN", "licence is valid, refreshing display");
                activity.runOnUiThread(new com.normevan.SchedulePingRunnable(this));
            } else {
                AppConfig.app.setServerPort(0);
                Log.v("XStream VPN", "licence is invalid");
                // Strips every "FAIL:" marker, so "FAIL:Expired" is shown as "Expired".
                String finalData = data.replace("FAIL:", "");
                activity.runOnUiThread(new com.normevan.LicenseFailedRunnable(this, finalData));
            }
        } catch (Exception e) {
            Log.e("XStream VPN", "Exception while checking license", e);
            activity.runOnUiThread(new com.normevan.NetworkErrorRunnable(this));
        }
    }
}
