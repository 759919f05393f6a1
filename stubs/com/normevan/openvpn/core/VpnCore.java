// Stand-in for the embedded OpenVPN native engine: a plain TCP session with the stand-in backend's VPN endpoint.
package com.normevan.openvpn.core;

import android.content.Context;

import com.normevan.hideme.R;
import com.normevan.openvpn.VpnProfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public final class VpnCore implements Runnable {
    private static VpnCore current;

    private final VpnProfile profile;
    private final Socket socket = new Socket();
    private final Thread thread = new Thread(this, "VpnCore");
    private boolean ended;
    private boolean connected;

    private VpnCore(VpnProfile profile) {
        this.profile = profile;
    }

    /** Stops any running engine, then starts a new one on its own thread and returns. */
    public static void startVpn(VpnProfile profile, Context context) {
        VpnCore core = new VpnCore(profile);
        synchronized (VpnCore.class) {
            stop();
            current = core;
        }
        OpenVPN.resetByteCount();
        core.thread.setDaemon(true);
        core.thread.start();
    }

    /** Closes the running engine's socket and reports EXITING, NOPROCESS; does nothing if none runs. */
    public static void stop() {
        VpnCore core;
        synchronized (VpnCore.class) {
            core = current;
            current = null;
        }
        if (core == null || !core.halt()) {
            return;
        }
        if (core.thread != Thread.currentThread()) {
            try {
                core.thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        OpenVPN.logMessage("EXITING", "", R.string.state_exiting, LogLevel.LEVEL_INFO);
        OpenVPN.logMessage("NOPROCESS", "", R.string.state_noprocess, LogLevel.LEVEL_INFO);
    }

    @Override
    public void run() {
        try {
            state("RESOLVE", profile.remoteHost, R.string.state_resolve);
            InetAddress address = InetAddress.getByName(profile.remoteHost);
            state("TCP_CONNECT", address.getHostAddress() + ":" + profile.remotePort, R.string.state_tcp_connect);
            // The connection is always TCP, and useUdp, caCert, authUserPass and extraConfig are
            // ignored, where an OpenVPN engine would honour the profile's protocol, certificate
            // and options.
            socket.connect(new InetSocketAddress(address, Integer.parseInt(profile.remotePort)), 5000);
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            state("AUTH", "", R.string.state_auth);
            // Credentials travel as one plain-text AUTH line, with no TLS handshake or encryption
            // as in the OpenVPN protocol.
            out.write(("AUTH " + profile.sessionId + " " + profile.serverIp + "\n").getBytes(StandardCharsets.UTF_8));
            String reply = readLine(in);
            if (!reply.startsWith("OK ")) {
                end("AUTH_FAILED", reply.startsWith("FAIL ") ? reply.substring(5) : reply, R.string.state_auth_failed, LogLevel.LEVEL_ERROR);
                return;
            }
            state("GET_CONFIG", "", R.string.state_get_config);
            // No address, routes or tun interface are actually set up here; these states are only
            // reported.
            state("ASSIGN_IP", reply.substring(3).trim(), R.string.state_assign_ip);
            state("ADD_ROUTES", "", R.string.state_add_routes);
            connected = true;
            state("CONNECTED", "", R.string.state_connected);
            pump(in, out);
        } catch (Exception e) {
            if (connected) {
                end("DISCONNECTED", e.toString(), R.string.state_disconnected, LogLevel.LEVEL_INFO);
            } else {
                end("CONNERROR", e.toString(), R.string.state_conn_error, LogLevel.LEVEL_ERROR);
            }
        } finally {
            halt();
        }
    }

    /** Sends 1 KiB every 250 ms, reads what the peer sends, reports totals every second; ends on EOF. */
    private void pump(InputStream in, OutputStream out) throws IOException {
        // Nothing is tunnelled: the sent bytes are a zero-filled 1 KiB chunk, so the reported
        // counts measure this chunk and the peer's replies, not device traffic.
        byte[] chunk = new byte[1024];
        byte[] buf = new byte[8192];
        long received = 0;
        long sent = 0;
        long now = System.currentTimeMillis();
        long nextSend = now;
        long nextReport = now + 1000;
        while (true) {
            now = System.currentTimeMillis();
            if (now >= nextSend) {
                out.write(chunk);
                sent += chunk.length;
                nextSend = now + 250;
            }
            if (now >= nextReport) {
                report(received, sent);
                nextReport = now + 1000;
            }
            socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, nextReport) - now));
            try {
                int n = in.read(buf);
                if (n < 0) {
                    throw new EOFException("Peer closed the connection");
                }
                received += n;
            } catch (SocketTimeoutException e) {
                // nothing to read yet
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new EOFException("Peer closed the connection");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private synchronized void state(String state, String message, int resId) {
        if (!ended) {
            OpenVPN.logMessage(state, message, resId, LogLevel.LEVEL_INFO);
        }
    }

    private synchronized void report(long in, long out) {
        if (!ended) {
            OpenVPN.updateByteCount(in, out);
        }
    }

    private synchronized void end(String state, String message, int resId, LogLevel level) {
        if (!ended) {
            ended = true;
            OpenVPN.logMessage(state, message, resId, level);
        }
    }

    /** Marks the engine ended and closes its socket; false if it had already ended. */
    private synchronized boolean halt() {
        boolean wasRunning = !ended;
        ended = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        return wasRunning;
    }
}
