/*
 * Sends an error report as a URL-encoded form POST over HTTPS, carrying the client IP, the
 * selected server, the message, the time, the OS release, the stored key and the OpenVPN log. It
 * uses a direct connection unless both proxy preferences are set, and then tries an HTTP proxy,
 * falling back to SOCKS if that connection cannot be opened. Every failure, including a
 * non-numeric port, is logged and dropped, so the caller never sees an exception. It does network
 * I/O, so it must run off the UI thread.
 */
package com.normevan;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.normevan.openvpn.core.OpenVPN;
import com.normevan.openvpn.core.OpenVPN.LogItem;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

class ErrorReportTask implements Runnable {

    final MainActivity activity;
    final String errorMessage;

    ErrorReportTask(MainActivity activity, String errorMessage) {
        this.activity = activity;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("https://www.errorreports.example/android-err.cgi");
            HttpsURLConnection connection;
            int timeout, connectTimeout;
            // Either preference empty means a direct connection with a 30 s read and 5 s connect
            // timeout; with both set, the proxy path uses 300 s and 50 s instead.
            if (activity.prefs.getString("proxy_host", "").equals("") || activity.prefs.getString("proxy_port", "").equals("")) {
                connection = (HttpsURLConnection) url.openConnection();
                timeout = 30000;
                connectTimeout = 5000;
            } else {
                // A port that is not a number makes parseInt throw here, which ends the report in
                // the outer catch.
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                Log.v("TunnelApp", "Trying http proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                try {
                    connection = (HttpsURLConnection) url.openConnection(proxy);
                    // proxyType is static on MainActivity, so the kind of proxy that opened here
                    // is visible to every user of that field.
                    MainActivity.proxyType = "HTTP";
                } catch (Exception e) {
                    // openConnection only builds the connection object, so this fallback covers
                    // failures in that step, not in reaching the proxy.
                    Log.e("TunnelApp", "Http proxy connection failed", e);
                    Proxy proxySocks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                    Log.v("TunnelApp", "Trying socks proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));

                    try {
                        connection = (HttpsURLConnection) url.openConnection(proxySocks);
                        MainActivity.proxyType = "SOCKS";
                    } catch (Exception se) {
                        Log.e("TunnelApp", "Socks proxy connection failed", se);
                        // If SOCKS fails too, the first exception, from the HTTP attempt, is
                        // rethrown to the outer catch.
                        throw e;
                    }

                }
                timeout = 300000;
                connectTimeout = 50000;
            }
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>(2);
            formparams.add(new BasicNameValuePair("clientip", AppConfig.app.getClientIp()));
            if(activity.selectedServer >= 0 && activity.selectedServer < AppConfig.app.getRecentServers().size()) {
                ServerEntry currentEntry = AppConfig.app.getRecentServers().get(activity.selectedServer);
                formparams.add(new BasicNameValuePair("server", currentEntry.getDisplayName()));
                formparams.add(new BasicNameValuePair("serverip", currentEntry.getAddresses()));
            } else {
                formparams.add(new BasicNameValuePair("server", "Unknown at this time."));
                formparams.add(new BasicNameValuePair("serverip", "0.0.0.0"));
            }
            formparams.add(new BasicNameValuePair("error", errorMessage));
            // Milliseconds since the epoch, sent as a decimal string.
            formparams.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
            formparams.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
            formparams.add(new BasicNameValuePair("licence", AppConfig.app.getKey()));
            String ovpnLog = "";
            LogItem[] logItems = OpenVPN.getLogItems();
            // Each log line is HTML-escaped and ends with the "&#13;" entity. With no log items,
            // the field is just "\r\n".
            for (LogItem logItem : logItems) {
                ovpnLog = ovpnLog + TextUtils.htmlEncode(logItem.getString(activity.getApplicationContext())) + "&#13;";
            }
            ovpnLog = ovpnLog + "\r\n";
            formparams.add(new BasicNameValuePair("openvpnoutput", ovpnLog));
            formparams.add(new BasicNameValuePair("number", "Unknown"));
            // The androidid field carries AppConfig.pendingMessage as it stands.
            formparams.add(new BasicNameValuePair("androidid", AppConfig.pendingMessage));
            // The form holds the licence key, so only the fact of posting is logged
            Log.v("TunnelApp", "posting error report");
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
            // The form goes out through the connection, so it takes the stored proxy. The
            // response code is read, so the post completes, but it is not checked.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // getOutputStream opens the connection, so the timeouts, method and content type must
            // all be set before this line.
            entity.writeTo(connection.getOutputStream());
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // Errors end the attempt with only a log entry; nothing retries the report.
            Log.e("TunnelApp", "Couldn't post error report : " + e.getMessage(), e);
        }
    }
}
