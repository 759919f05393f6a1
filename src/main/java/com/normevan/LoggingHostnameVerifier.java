/*
 * Wraps Apache's BrowserCompatHostnameVerifier, so that each hostname check is logged and then
 * delegated, leaving the matching rules to the wrapped verifier. The three void overloads turn a
 * rejected host's checked exception into an IllegalStateException that carries the original
 * message and cause. The SSLSession overload returns the delegate's boolean unchanged.
 */
package com.normevan;

import android.util.Log;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

class LoggingHostnameVerifier implements X509HostnameVerifier {
    final MainActivity activity;

    private final X509HostnameVerifier delegate = new BrowserCompatHostnameVerifier();

    LoggingHostnameVerifier(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void verify(String host, X509Certificate certificate) {
        Log.v("XStream VPN", "my SSL verification (x509 certificate)");
        try {
            delegate.verify(host, certificate);
        } catch (SSLException e) {
            // Callers see an unchecked exception here, so code that catches SSLException will not
            // catch a rejected host.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void verify(String host, SSLSocket socket) {
        Log.v("XStream VPN", "my SSL verification (ssl socket)");
        try {
            delegate.verify(host, socket);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) {
        Log.v("XStream VPN", "my SSL verification (strings)");
        try {
            delegate.verify(host, cns, subjectAlts);
        } catch (SSLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        Log.v("XStream VPN", "my SSL verification (ssl session)");
        return delegate.verify(host, session);
    }
}
