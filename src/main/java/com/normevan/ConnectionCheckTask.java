/*
 * Probes one URL on an AsyncTask background thread and hands the outcome to an optional
 * ConnectionCallback on the UI thread. doInBackground delegates to probeUrl, whose boolean becomes
 * onPostExecute's argument, and deliverResult forwards it. setCallback must be called before
 * execute, or the result is dropped.
 */
package com.normevan;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous task to check the internet availability using HTTP connection.
 *
 */
public class ConnectionCheckTask extends AsyncTask<String, String, Boolean> {

    private ConnectionCallback callback;

    private String logTag;

    /**
     * When false, the first failed probe returns false. When true, probeUrl keeps trying every two
     * seconds until it gets a non-404 answer.
     */
    private boolean retry;

    /**
     * An interrupt is printed and swallowed, so a retry loop carries on instead of stopping.
     */
    private void sleepMillis(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected Boolean probeUrl(String ... url) {
        // Only the first argument is probed, and calling with no URLs throws
        // ArrayIndexOutOfBoundsException.
        String urlToCheck = url[0];

        // repeat loop until site is alive when retry is enabled.
        while (true) {
            HttpURLConnection urlc;

            try {
                Log.d(logTag, "Checking Connection Using URL: " + urlToCheck);
                urlc = (HttpURLConnection) (new URL(urlToCheck).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect timeout, 1.5 s, is set; there is no read timeout.
                urlc.setConnectTimeout(1500);
                urlc.connect();

                // Any status except 404 counts as reachable, so a 500 or 403 still returns true.
                boolean isValid = (urlc.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND);
                urlc.disconnect();
                if (isValid) {
                    return true;
                }
                else {
                    // Application can continue for un available sites.
                    if (! retry) {
                        return false;
                    }
                }
            } catch (IOException e) {
                Log.e(logTag, "Error checking internet connection", e);

                // Application can continue even if no internet connection.
                if (! retry) {
                    return false;
                }
            }
            // Sleep for two secs before checking again
            sleepMillis(2000);
        }

    }

    public void setCallback(ConnectionCallback connectionCallback) {
        callback = connectionCallback;
    }

    protected void deliverResult(Boolean isAvailable) {
        if (callback != null) {
            callback.onConnectionChecked(isAvailable);
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return probeUrl(urls);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
        super.onPostExecute(result);
    }
}
