/*
 * Downloads a published CSV list of alternative back-end addresses and appends each one as a new
 * Backend to the shared server list in AppConfig.app. Proxy settings come from the activity's
 * preferences. With both a host and a port it tries an HTTP proxy, then SOCKS, and records the
 * kind in MainActivity.proxyType; otherwise it connects directly. Failures during the fetch are
 * logged and swallowed, so a failed download simply adds no entries.
 */
package com.normevan;

import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

class BackendFetcher implements Runnable {
    final MainActivity activity;

    BackendFetcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        String backendsBuffer;
        URL backendsURL;
        HttpsURLConnection connection = null;
        // Gives this worker thread its own Looper. Looper.prepare throws if the thread already has
        // one, so run must execute on a fresh thread and not on the main thread.
        Looper.prepare();
        try {
            String response = "";
            backendsURL = new URL("https://docs.google.com/spreadsheets/d/YOUR_SPREADSHEET_ID/pub?gid=0&single=true&output=csv");
            boolean proxySpecified = false;
            // A proxy is used only when proxy_host and proxy_port are both non-empty. A
            // non-numeric port makes Integer.parseInt throw below; the outer catch logs it and the
            // run ends with nothing added.
            if (!activity.prefs.getString("proxy_host", "").equals("")) {
                if (!activity.prefs.getString("proxy_port", "").equals("")) {
                    proxySpecified = true;
                }
            }
            if (proxySpecified) {
                Proxy HTTPproxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                Log.v("XStream VPN", "Trying http proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                try {

                    // connect reaches the proxy here, so a proxy that refuses HTTP falls to SOCKS.
                    connection = (HttpsURLConnection) backendsURL.openConnection(HTTPproxy);
                    connection.setConnectTimeout(50000);
                    connection.setReadTimeout(5 * 60 * 1000);
                    connection.connect();

                    // The direct path never touches proxyType, so it keeps whatever value it
                    // already held.
                    MainActivity.proxyType = "HTTP";

                } catch (Exception e) {
                    Log.e("XStream VPN", "Http proxy connection failed", e);
                    Proxy SOCKSproxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(activity.prefs.getString("proxy_host", ""), Integer.parseInt(activity.prefs.getString("proxy_port", ""))));
                    Log.v("XStream VPN", "Trying socks proxy : " + activity.prefs.getString("proxy_host", "") + ":" + Integer.parseInt(activity.prefs.getString("proxy_port", "")));
                    try {
                        connection = (HttpsURLConnection) backendsURL.openConnection(SOCKSproxy);
                        connection.setConnectTimeout(50000);
                        connection.setReadTimeout(5 * 60 * 1000);

                        // SOCKS is recorded as soon as the connection object is configured, before
                        // any data flows. A SOCKS failure therefore surfaces only when the input
                        // stream is opened below.
                        MainActivity.proxyType = "SOCKS";

                    } catch (Exception ex) {
                        Log.e("XStream VPN", "Socks proxy connection failed", ex);
                    }
                }
            } else {
                connection = (HttpsURLConnection) backendsURL.openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(30 * 1000); // milliseconds
            }
            backendsBuffer = "";

            // Starts the query

            try {
                // Opening the input stream sends the request. Any exception here or while reading
                // is logged, and response keeps whatever rows arrived before it.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                while ((backendsBuffer = reader.readLine()) != null) {
                    // readLine strips line breaks, so rows are joined with a comma: "a,b\nc"
                    // becomes "a,b,c".
                    response = response.equals("") ? backendsBuffer : response + "," + backendsBuffer;
                }
                reader.close();
            } catch (Exception e) {
                Log.e("XStream VPN", "error in http request : " + e.getMessage(), e);
            } finally {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("XStream VPN", "could not disconnect http connection : " + e.getMessage(), e);
                }
            }
            Log.v("XStream VPN", "Alternative back-ends : " + response);
            if (!response.equals("")) {
                // Each comma-separated piece becomes one entry, and duplicates are not filtered.
                // split keeps inner empty pieces, so a blank middle row such as "a,,b" yields an
                // empty address.
                String[] addresses = response.split(",");
                int count = addresses.length;
                int index = 0;
                while (index < count) {
                    String address = addresses[index];
                    // The list is fetched on each pass and mutated in place, so the new entries
                    // land in the list held by AppConfig.app.
                    List<Backend> backends = AppConfig.app.getServers();
                    Backend b = new Backend();
                    // The position is the list size before the add, so with 3 existing servers
                    // "x,y" become positions 3 and 4.
                    b.setPosition(backends.size());
                    b.setAddress(address);
                    b.setLatency(-1);
                    b.setUnreachable(false);
                    b.setAnswered(false);
                    backends.add(b);
                    index++;
                }
            }
        } catch (Exception e) {
            Log.e("XStream VPN", "Could not get alternatives back-ends : " + e.getMessage(), e);
        }
    }
}
