/*
 * Checks that the settings popup stores protocol, proxy and start-on-boot choices and that the
 * app's traffic then goes through a proxy, using two loopback proxies built here. Proxy speaks
 * HTTP CONNECT, answers 407 with a Basic challenge until a login arrives, and records each decoded
 * login and each CONNECT target; Socks speaks SOCKS5 without a login and records its targets. Both
 * accept on a daemon thread, give each client its own daemon thread, and relay bytes both ways
 * once the tunnel is up. The tests read the recorded lists from the test thread while those
 * threads append to them, then inspect the config.ovpn the app writes on connecting.
 */
package com.normevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.normevan.hideme.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** Settings popup: protocol, proxy and start on boot; requests then go through the proxy. */
public class SettingsTest extends AppTest {

    /** An HTTP CONNECT proxy on loopback that asks for Basic credentials and records them. */
    static class Proxy {
        /**
         * Port 0 lets the system pick a free port, which the tests read back with getLocalPort;
         * binding to loopback keeps the listener local.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Synchronized lists because serving threads append while the test thread calls contains
         * and size.
         */
        final List<String> credentials = Collections.synchronizedList(new ArrayList<>());
        final List<String> targets = Collections.synchronizedList(new ArrayList<>());

        /**
         * The accept loop never returns on its own; it stops only when accept throws, and daemon
         * swallows that IOException.
         */
        Proxy() throws IOException {
            daemon(() -> {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                }
            });
        }

        void serve(Socket client) throws IOException {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] header = readHeader(in).split("\r\n");
            String auth = null;
            for (String line : header) {
                // Lower-casing makes the match case-insensitive; the prefix is 27 characters, so
                // substring(27) leaves only the Base64 token, which decodes to "user:password",
                // such as "alice:secret".
                if (line.toLowerCase().startsWith("proxy-authorization: basic ")) {
                    auth = new String(Base64.getDecoder().decode(line.substring(27).trim()), StandardCharsets.UTF_8);
                }
            }
            // Without a login the client gets a 407 Basic challenge and the socket is closed, so a
            // retry with credentials comes on a fresh connection.
            if (auth == null) {
                out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n"
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            credentials.add(auth);
            targets.add(header[0].split(" ")[1]);
            String[] target = header[0].split(" ")[1].split(":");
            Socket upstream = new Socket(target[0], Integer.parseInt(target[1]));
            // The 200 is written only after the upstream socket opened; if opening fails, the
            // IOException ends serve and the client gets no reply.
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Upstream-to-client bytes are copied on another daemon thread while
            // client-to-upstream bytes are copied here until the client closes.
            daemon(() -> upstream.getInputStream().transferTo(out));
            in.transferTo(upstream.getOutputStream());
        }

        static String readHeader(InputStream in) throws IOException {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            // Reading one byte at a time stops exactly at the blank line, so no tunnel bytes after
            // the header are taken from the stream.
            while (!header.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                header.write(in.read());
            }
            return header.toString(StandardCharsets.US_ASCII);
        }

        interface Work {
            void run() throws IOException;
        }

        /**
         * Daemon threads do not keep the JVM alive after the tests; an IOException ends the work
         * quietly, while other exceptions reach the thread's uncaught handler.
         */
        static void daemon(Work work) {
            Thread thread = new Thread(() -> {
                try {
                    work.run();
                } catch (IOException ignored) {
                    // a closed connection ends the work
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Test
    public void settingsAreStoredAndAProxyCarriesTheRequestsOverTcp() throws Exception {
        Proxy proxy = new Proxy();
        String port = String.valueOf(proxy.server.getLocalPort());
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        View popup = activity.settingsPopup.getContentView();
        // Once the proxy option is turned on, TCP must be the checked protocol and the UDP choice
        // hidden.
        popup.findViewById(R.id.setproxy).performClick();
        assertEquals(R.id.tcpconn, ((RadioGroup) popup.findViewById(R.id.protocolGroup)).getCheckedRadioButtonId());
        assertEquals(View.GONE, popup.findViewById(R.id.udpconn).getVisibility());
        ((EditText) popup.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) popup.findViewById(R.id.port)).setText(port);
        ((EditText) popup.findViewById(R.id.user)).setText("alice");
        ((EditText) popup.findViewById(R.id.password)).setText("secret");
        // This is the toggle the onboot assertion below checks.
        popup.findViewById(R.id.autoconnect).performClick();
        popup.findViewById(R.id.save).performClick();
        assertEquals("tcp", activity.prefs.getString("protocol", ""));
        assertEquals(port, activity.prefs.getString("proxy_port", ""));
        assertTrue(activity.prefs.getBoolean("onboot", false));

        // Saving makes the app send requests through the proxy with the saved login, so the
        // decoded "alice:secret" shows up.
        await(() -> proxy.credentials.contains("alice:secret"));
        Start.waitFor(() -> false, 2500);
        connect("Frankfurt");
        String config = Files.readString(new File(activity.getFilesDir(), "config.ovpn").toPath());
        assertTrue(config.contains("proto tcp"));
        // The space after the port requires more text to follow on that line.
        assertTrue(config.contains("http-proxy 127.0.0.1 " + port + " "));
        // At least one login beyond the one awaited above must have reached the proxy by now.
        assertTrue(proxy.credentials.size() >= 2);

        // a refused login posts the error report, through the proxy as well
        AppConfig.app.setVpnPassword("wrong-password");
        int position = row("Amsterdam");
        activity.serverList.performItemClick(null, position, position);
        // The report is posted over HTTPS, so it reaches the proxy as a CONNECT to port 443, which
        // is recorded.
        await(() -> proxy.targets.contains("www.errorreports.example:443"));
    }

    /** A SOCKS5 proxy on loopback without authentication; anything else it closes at once. */
    static class Socks {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final List<String> targets = Collections.synchronizedList(new ArrayList<>());

        Socks() throws IOException {
            Proxy.daemon(() -> {
                while (true) {
                    Socket client = server.accept();
                    Proxy.daemon(() -> serve(client));
                }
            });
        }

        void serve(Socket client) throws IOException {
            // The try closes the client whenever serve returns, including on a bad version byte,
            // and that also makes the upstream relay's writes fail and end.
            try (client) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                // The greeting must start with version 5; any other byte closes the connection.
                if (in.read() != 5) {
                    return;
                }
                // The next byte counts the offered methods, which are skipped; the reply always
                // picks version 5, method 0, meaning no login.
                in.skipNBytes(in.read());
                out.write(new byte[] {5, 0});
                // The version, command and reserved bytes of the request are skipped, so every
                // request is handled as a connect.
                in.skipNBytes(3);
                int type = in.read();
                byte[] address = new byte[type == 3 ? in.read() : type == 1 ? 4 : 16];
                in.readFully(address);
                String host = type == 3 ? new String(address, StandardCharsets.US_ASCII)
                        : InetAddress.getByAddress(address).getHostAddress();
                // The port is two big-endian bytes, so 0x01 0xBB reads as 443.
                int port = in.readUnsignedShort();
                targets.add(host + ":" + port);
                Socket upstream = new Socket(host, port);
                // Success reply: version 5, code 0, reserved 0, type 1, then a zero IPv4 address
                // and a zero port.
                out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Proxy.daemon(() -> upstream.getInputStream().transferTo(out));
                in.transferTo(upstream.getOutputStream());
            }
        }
    }

    @Test
    public void aProxyThatSpeaksOnlySocksCarriesTheRequests() throws Exception {
        Socks socks = new Socks();
        String port = String.valueOf(socks.server.getLocalPort());
        // Preferences are seeded before launch with commit, which writes at once, so the first
        // requests already use the proxy; no login or protocol is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("xsvpn", 0).edit()
                .putString("proxy_host", "127.0.0.1").putString("proxy_port", port).commit();
        launch();
        assertEquals(2, AppConfig.app.getServers().size());
        connect("Frankfurt");
        String config = Files.readString(new File(activity.getFilesDir(), "config.ovpn").toPath());
        // The socks-proxy line must be the last one and start after a CRLF.
        assertTrue(config.endsWith("\r\nsocks-proxy 127.0.0.1 " + port));
        // Three or more tunnels must have gone through the proxy by this point.
        assertTrue(socks.targets.size() >= 3);
    }
}
