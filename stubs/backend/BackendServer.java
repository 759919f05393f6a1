// Stand-in for the app's remote side: API backend, backend list, error reports, web probe and VPN endpoints, all on loopback.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());

    static final String DIR = "stubs/backend/";
    static final String CA_PEM = "src/main/res/raw/server";
    static final int VPN_PORT = 1194;
    static final int LIST_DELAY_MS = 2000;
    static final String BR = "<br />";

    record User(String name, String pass, String ip) {}

    private static final Map<String, User> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_NAME = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService VPN_POOL =
            new ThreadPoolExecutor(0, 32, 30, TimeUnit.SECONDS, new SynchronousQueue<>(), DAEMON);
    private static boolean started;

    private BackendServer() {}

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in running");
        Thread.currentThread().join();
    }

    /** Starts all listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        // The HTTP servers' dispatcher threads inherit daemon status from the creating thread.
        FutureTask<Void> task = new FutureTask<>(() -> {
            startAll();
            return null;
        });
        DAEMON.newThread(task).start();
        try {
            task.get();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        started = true;
    }

    private static void startAll() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ExecutorService httpPool = Executors.newCachedThreadPool(DAEMON);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", BackendServer::handleHttps);
        https.setExecutor(httpPool);
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", ex -> reply(ex, 200, "OK"));
        http.setExecutor(httpPool);
        http.start();

        for (String address : serverAddresses()) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(address), VPN_PORT));
            DAEMON.newThread(() -> acceptLoop(ss)).start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTPS routes ----

    private static void handleHttps(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/android-err.cgi")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                report(parseForm(body));
                reply(ex, 200, "OK");
            } else if (path.startsWith("/spreadsheets/")) {
                reply(ex, 200, Files.readString(Path.of(DIR + "backends.csv")).trim());
            } else {
                Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
                String cmd = q.getOrDefault("cmd", "");
                if (q.containsKey("getlickey")) {
                    reply(ex, 200, "FAIL: licence key not recognised");
                } else if (cmd.equals("MRTSL")) {
                    // A distant service's round trips: the app's first screen (its menu) is drawn
                    // before the list arrives, as it is on a device.
                    Thread.sleep(LIST_DELAY_MS);
                    reply(ex, 200, serverList(q, ex.getRemoteAddress().getAddress().getHostAddress()));
                } else if (cmd.equals("VPNC")) {
                    reply(ex, 200, vpnConfig(q));
                } else {
                    reply(ex, 404, "ERR: unknown request");
                }
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            reply(ex, 500, "ERR: " + e);
        }
    }

    private static String serverList(Map<String, String> q, String clientIp) throws IOException {
        List<String> f = new ArrayList<>(List.of("ClientIP: " + clientIp, "LicenseStatus: 0"));
        String uid = q.getOrDefault("uniqueid", "");
        if (uid.isEmpty()) {
            f.add("VPNError: no device id sent");
        } else {
            User u = BY_ID.computeIfAbsent(uid, k -> newUser());
            f.add("VPNUser: " + u.name());
            f.add("VPNPass: " + u.pass());
        }
        for (String row : serverRows()) f.add("Server: " + row);
        return String.join(BR, f);
    }

    private static String vpnConfig(Map<String, String> q) throws IOException {
        User u = BY_NAME.get(q.getOrDefault("sessid", ""));
        if (u == null) return "ERR: unknown session";
        String address = null;
        for (String row : serverRows()) {
            String[] f = row.split(",");
            if (f[0].equals(q.get("server"))) address = f[12].replace("|", "").trim();
        }
        if (address == null) return "ERR: unknown server";
        List<String> f = new ArrayList<>(List.of("VPNUserOK: " + u.name(), "VPNConfig: ", "client", "dev tun",
                "proto " + ("tcp".equalsIgnoreCase(q.get("proto")) ? "tcp" : "udp"),
                "remote " + address + " " + VPN_PORT, "auth-user-pass", "<ca>"));
        for (String line : Files.readAllLines(Path.of(CA_PEM))) {
            if (!line.isBlank()) f.add(line.trim());
        }
        f.add("</ca>");
        return String.join(BR, f);
    }

    private static void report(Map<String, String> fields) {
        REPORTS.add(fields);
        StringBuilder sb = new StringBuilder("error report received:");
        fields.forEach((k, v) -> sb.append("\n  ").append(k).append(" = ").append(v));
        System.out.println(sb);
    }

    private static synchronized User newUser() {
        int n = BY_NAME.size();
        User u = new User("u" + hex(4), hex(8), "10.8.0." + (2 + n % 250));
        BY_NAME.put(u.name(), u);
        return u;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static List<String> serverRows() throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(DIR + "servers.csv"))) {
            if (!line.isBlank()) rows.add(line.trim());
        }
        return rows;
    }

    private static Set<String> serverAddresses() throws IOException {
        Set<String> out = new LinkedHashSet<>();
        for (String row : serverRows()) out.add(row.split(",")[12].replace("|", "").trim());
        return out;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---- VPN endpoint ----

    private static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                try {
                    VPN_POOL.execute(() -> serveTunnel(s));
                } catch (RejectedExecutionException e) {
                    s.close();
                }
            } catch (IOException e) {
                // keep accepting
            }
        }
    }

    private static void serveTunnel(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            s.setSoTimeout(10_000);
            String[] p = readLine(in).trim().split(" ");
            User u = p.length == 3 && p[0].equals("AUTH") ? BY_NAME.get(p[1]) : null;
            if (u == null || !u.pass().equals(p[2])) {
                out.write("FAIL bad user or password\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write(("OK " + u.ip() + "\n").getBytes(StandardCharsets.US_ASCII));
            s.setSoTimeout(100);
            byte[] buf = new byte[8192];
            byte[] own = new byte[512];
            long next = System.currentTimeMillis() + 1000;
            while (true) {
                try {
                    int n = in.read(buf);
                    if (n < 0) return;
                    out.write(buf, 0, n);
                } catch (SocketTimeoutException e) {
                    // nothing received; fall through to the timed send
                }
                if (System.currentTimeMillis() >= next) {
                    RANDOM.nextBytes(own);
                    out.write(own);
                    next = System.currentTimeMillis() + 1000;
                }
            }
        } catch (IOException e) {
            // peer closed or timed out
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n' && sb.length() < 512) sb.append((char) c);
        return sb.toString();
    }
}
