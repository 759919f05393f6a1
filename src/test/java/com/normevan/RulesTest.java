/*
 * Covers the rules the jobs rest on by feeding hand-written answers straight into the activity,
 * then reading AppConfig, list names, menus and dialogs. The answers go through onServerAnswer
 * with the index findConnectedIndex returns, through VpnConfigTask.onPostExecute and through
 * writeConfigAndConnect. Other tests change the environment before the activity exists, through
 * the xsvpn proxy preferences or a ConnectivityManager without networks, and check what happens at
 * start. The last two tests use TrafficDatabase and the gms map directly, without an activity.
 */
package com.normevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.a.e;
import com.normevan.hideme.R;
import com.normevan.openvpn.core.LogLevel;
import com.normevan.openvpn.core.OpenVPN;
import com.normevan.openvpn.core.StateListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends AppTest {

    /**
     * One paid server line for Paris, with comma-separated fields ending in its address and a
     * pipe; tests append it to answers to get one paid row.
     */
    static final String PAID = "Server: 6,Paris,fr1.vpn.example,FR,France,1,1,0,0,15,28,1,127.0.0.7|";

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (ServerEntry entry : AppConfig.app.getRecentServers()) {
            names.add(entry.getDisplayName());
        }
        return names;
    }

    @Test
    public void freeListIsSortedWithHeadersAndBackendsComeFromTheCsv() throws Exception {
        launch();
        // Free servers come first under FREE LOCATIONS, then every paid server under ALL
        // LOCATIONS, each group in alphabetical order of country.
        assertEquals(List.of("FREE LOCATIONS", "Germany - Frankfurt Free", "Netherlands - Amsterdam Free",
                "United States - New York Free", "ALL LOCATIONS", "France - Paris", "Japan - Tokyo",
                "Korea, Republic of - Seoul", "Switzerland - Zurich", "United Kingdom - London"), names());
        // The two backends come from the CSV, and the second keeps its address and position 1.
        assertEquals(2, AppConfig.app.getServers().size());
        assertEquals("https://localhost", AppConfig.app.getServers().get(1).getAddress());
        assertEquals(1, AppConfig.app.getServers().get(1).getPosition());
    }

    @Test
    public void serverListFieldsAreParsedAndBadLinesSkipped() throws Exception {
        launch();
        // findConnectedIndex gives the backend whose answer the activity took, so the hand-written
        // answers below are treated as coming from it.
        int backend = activity.findConnectedIndex();
        // Fields are split on <br />. Short has too few comma fields and Bad a non-numeric first
        // field, so both are dropped. Mystery is an unknown field and is ignored.
        activity.onServerAnswer("ClientIP: 10.1.2.3<br />Key: KEY1<br />LicenseStatus: 2<br />VPNUser: bob"
                + "<br />VPNPass: pw<br />ExpireDateTime: 1000<br />Server: 9,Short,h,DE<br />"
                + "Server: x,Bad,h,DE,Germany,1,0,0,0,5,6,0,127.0.0.2<br />" + PAID
                + "<br />Server: 1,Berlin,h,DE,Germany,1,0,0,0,5,6,0,127.0.0.2|<br />Mystery: field", backend);
        assertEquals("10.1.2.3", AppConfig.app.getClientIp());
        // LicenseStatus 2 is what getServerPort then returns, and ExpireDateTime 1000 is stored
        // multiplied by 1000, as 1000000.
        assertEquals(2, AppConfig.app.getServerPort());
        assertEquals("KEY1", AppConfig.app.getKey());
        assertEquals("bob", AppConfig.app.getVpnUser());
        assertEquals("pw", AppConfig.app.getVpnPassword());
        assertEquals(1000000L, AppConfig.app.getSessionStartTime());
        // a Pro user gets one header on top, the free server first
        assertEquals(List.of("ALL LOCATIONS", "Germany - Berlin", "France - Paris"), names());
        // Row 1, Berlin, carries the address from the last field of its line.
        assertEquals("127.0.0.2", AppConfig.app.getRecentServers().get(1).getAddresses());
        // A licensed user gets Change Key in the menu, loses Go Pro, and no longer sees the pro
        // login button.
        assertTrue(activity.optionsMenu.findItem(R.id.action_change_key).isVisible());
        assertFalse(activity.optionsMenu.findItem(R.id.action_go_pro).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.btnProLogin).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_change_key);
        EditText key = ShadowDialog.getLatestDialog().findViewById(R.id.licensei);
        // Change Key prefills the stored key; KEY1 lacks the dashed groups of four, so Done shows
        // wrong_license_format.
        assertEquals("KEY1", key.getText().toString());
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.wrong_license_format), message(alert()));

        // With status 0, an unreadable expiry and a VPNError, the error text is shown exactly as
        // sent, the key is cleared and the start time is 0. The list returns to one header above
        // Paris.
        activity.onServerAnswer("ClientIP: 10.1.2.3<br />LicenseStatus: 0<br />ExpireDateTime: soon<br />" + PAID
                + "<br />VPNError: no device id sent", backend);
        assertEquals("no device id sent", message(alert()));
        assertEquals("", AppConfig.app.getKey());
        assertEquals(0L, AppConfig.app.getSessionStartTime());
        assertEquals(List.of("ALL LOCATIONS", "France - Paris"), names());
    }

    @Test
    public void answersOfASecondBackendAndWrongDataAreIgnored() throws Exception {
        launch();
        int answered = activity.findConnectedIndex();
        // With two backends, 1 - answered is the one not taken, and its answer changes nothing; a
        // page that is not in the answer format is ignored as well, without an alert.
        activity.onServerAnswer("ClientIP: 1.1.1.1<br />LicenseStatus: 0<br />" + PAID, 1 - answered);
        assertEquals(10, AppConfig.app.getRecentServers().size());
        activity.onServerAnswer("<html>captive portal</html>", answered);
        assertEquals(10, AppConfig.app.getRecentServers().size());
        assertNull(alert());
    }

    @Test
    public void everyBackendFailingShowsTheBlockedErrorWhoseOkEnds() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xsvpn", 0);
        // The proxy is set before the activity exists, so every backend request goes through a
        // loopback port the test expects to fail.
        prefs.edit().putString("proxy_host", "127.0.0.1").putString("proxy_port", "9").commit();
        // launch is not used here because the adapter never arrives; the test waits for the
        // blocked alert instead, and its OK finishes the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> alert() != null);
        assertEquals(activity.getString(R.string.hmip_blocked), message(alert()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.isFinishing());
    }

    @Test
    public void vpnConfigGetsTheProxyLines() throws Exception {
        launch();
        activity.prefs.edit().putString("proxy_host", "127.0.0.1").putString("proxy_port", "1080")
                .putString("proxy_user", "alice").putString("proxy_pass", "secret").commit();
        // The answer names the current VPN user under VPNUserOK, then gives the config lines after
        // VPNConfig, with <br /> as line breaks.
        String answer = "VPNUserOK: " + AppConfig.app.getVpnUser() + "<br />VPNConfig: <br />client<br />remote 127.0.0.2 1194";
        File config = new File(activity.getFilesDir(), "config.ovpn");
        File password = new File(activity.getCacheDir(), "password.txt");

        MainActivity.proxyType = "SOCKS";
        new VpnConfigTask(activity).onPostExecute(answer);
        String socks = Files.readString(config.toPath());
        // With SOCKS, the config points socks-proxy at password.txt in the cache dir, which holds
        // user and password with each line ended by CRLF, and there is no http-proxy line.
        assertTrue(socks.contains("socks-proxy 127.0.0.1 1080 " + password.getAbsolutePath()));
        assertFalse(socks.contains("http-proxy"));
        assertEquals("alice\r\nsecret\r\n", Files.readString(password.toPath()));

        MainActivity.proxyType = "HTTP";
        // With HTTP and an empty user, the http-proxy line ends after the port with no credentials
        // file, and an AGENT option line follows.
        activity.prefs.edit().putString("proxy_user", "").commit();
        new VpnConfigTask(activity).onPostExecute(answer);
        String http = Files.readString(config.toPath());
        assertTrue(http.contains("http-proxy 127.0.0.1 1080\r\n"));
        assertTrue(http.contains("http-proxy-option AGENT "));
    }

    @Test
    public void vpncErrorShowsServerNotAvailableAndUnusableConfigsConnectNothing() throws Exception {
        launch();
        new VpnConfigTask(activity).onPostExecute("ERR: unknown session");
        assertEquals(activity.getString(R.string.serverNotAvail), message(alert()));
        // A config with no remote line and one with an unclosed block both start no permission
        // request, so no connect begins.
        activity.writeConfigAndConnect("client\ndev tun");
        activity.writeConfigAndConnect("remote 127.0.0.2 1194\n<ca>\nunclosed");
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void licenceExpiryOnAPaidServerDisconnectsAndClearsTheLicence() throws Exception {
        launch();
        String user = AppConfig.app.getVpnUser();
        String pass = AppConfig.app.getVpnPassword();
        // LicenseStatus 1 with expiry 1, which becomes 1000 ms and lies long past, unlocks Paris
        // for connecting. Once connected, the app shows license_expired, zeroes the port, clears
        // the key and disconnects.
        activity.onServerAnswer("ClientIP: 127.0.0.1<br />Key: KEY1<br />LicenseStatus: 1<br />VPNUser: " + user
                + "<br />VPNPass: " + pass + "<br />ExpireDateTime: 1<br />" + PAID, activity.findConnectedIndex());
        connect("Paris");
        await(() -> message(alert()).equals(activity.getString(R.string.license_expired)));
        assertEquals(0, AppConfig.app.getServerPort());
        assertEquals("", AppConfig.app.getKey());
        await(() -> activity.connectLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void connectWithNothingCheckedPicksAFreeServer() throws Exception {
        launch();
        // The connect button with no row checked picks the first free row, Frankfurt.
        activity.findViewById(R.id.btn_connect).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Start.allowVpn(activity);
        await(() -> activity.disconnectLayout.getVisibility() == View.VISIBLE);
        assertEquals("Germany - Frankfurt Free", activity.stateText.getText().toString());
    }

    @Test
    public void connectedWithNoRowSelectedShowsTheStoredServer() throws Exception {
        launch();
        connect("Frankfurt");
        // A fresh answer is fetched while connected. With selectedServer reset, both a CONNECTED
        // state and a replay of that answer must still show Frankfurt and keep the connected
        // layout.
        String answer = activity.requestServerStatus(activity.findConnectedIndex());
        MainActivity.selectedServer = -1;
        OpenVPN.logMessage("CONNECTED", "", R.string.state_connected, LogLevel.LEVEL_INFO);
        assertEquals("Germany - Frankfurt Free", activity.stateText.getText().toString());
        activity.onServerAnswer(answer, activity.findConnectedIndex());
        assertEquals("Germany - Frankfurt Free", activity.stateText.getText().toString());
        assertEquals(View.VISIBLE, activity.disconnectLayout.getVisibility());
    }

    @Test
    public void refreshTimerReconnectsTheCheckedServerAfterADrop() throws Exception {
        launch();
        // a Pro list of free servers has no header, so the checked row is the first one
        activity.onServerAnswer("ClientIP: 127.0.0.1<br />LicenseStatus: 1<br />VPNUser: " + AppConfig.app.getVpnUser()
                + "<br />VPNPass: " + AppConfig.app.getVpnPassword()
                + "<br />Server: 1,Frankfurt Free,de1.vpn.example,DE,Germany,1,0,0,0,35,20,0,127.0.0.2|", activity.findConnectedIndex());
        connect("Frankfurt");
        // With no header in the list, the connected row is position 0, the one the refresh must
        // reconnect.
        assertEquals(0, activity.serverList.getCheckedItemPosition());
        AtomicInteger connected = new AtomicInteger();
        // The counter sees only states logged after it is added, so the reconnect below must log
        // CONNECTED exactly once.
        StateListener counter = (state, message, resId, level) -> {
            if (state.equals("CONNECTED")) {
                connected.incrementAndGet();
            }
        };
        OpenVPN.addStateListener(counter);
        // the line drops, as VpnCore reports it; the retry runs off the main looper, as the Timer does
        OpenVPN.logMessage("DISCONNECTED", "peer closed", R.string.state_disconnected, LogLevel.LEVEL_INFO);
        // The drop must have been handled, the timer created and the connect button enabled before
        // the task is run by hand.
        await(() -> activity.timer != null && activity.connectButton.isEnabled());
        // Cancelling the scheduled timer leaves the thread below as the task's only run.
        activity.timer.cancel();
        Thread timer = new Thread(new ServerRefreshTimerTask(activity));
        timer.start();
        timer.join();
        await(() -> connected.get() == 1 && activity.disconnectLayout.getVisibility() == View.VISIBLE);
        // Listeners are added through a static call on OpenVPN, so the counter is removed to keep
        // it out of later tests.
        OpenVPN.removeStateListener(counter);
        assertEquals("Germany - Frankfurt Free", activity.stateText.getText().toString());
    }

    @Test
    public void offlineCheckAnswersOnceWithoutProbing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types absent, the checker answers false; waiting up to 3 s for a
        // second answer confirms that only one comes.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        List<Boolean> answers = new ArrayList<>();
        NetworkChecker.checkConnectionWithContext(RuntimeEnvironment.getApplication(), "http://www.app-site.example", answers::add);
        Start.waitFor(() -> answers.size() > 1, 3000);
        assertEquals(List.of(false), answers);
    }

    @Test
    public void theScreenIsUpWhileTheBackendListIsStillOnItsWay() throws Exception {
        // a proxy that takes the connection and says nothing for 10 s
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        RuntimeEnvironment.getApplication().getSharedPreferences("xsvpn", 0).edit().putString("proxy_host", "127.0.0.1")
                .putString("proxy_port", String.valueOf(silent.getLocalPort())).commit();
        // The closer frees the socket after 10 s even if the test stops early.
        Thread closer = new Thread(() -> {
            try {
                Thread.sleep(10000);
                silent.close();
            } catch (Exception ignored) {
                // closed either way
            }
        });
        closer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup returns while the socket is still open, so the backend request does not hold up
        // the screen, which shows the loading text meanwhile.
        assertFalse(silent.isClosed());
        assertEquals(activity.getString(R.string.loading), activity.stateText.getText().toString());
        silent.close();
        // the backends' answers arrive in this test, not in the next one
        await(() -> alert() != null);
    }

    @Test
    public void trafficIsReadBackNewestLastWithTotalsAndMaximum() {
        TrafficDatabase db = new TrafficDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Arrays of length 3 make readTraffic fetch at most the three newest rows.
        float[] in = new float[3], out = new float[3];
        long[] totalIn = {0}, totalOut = {0}, max = {0};
        db.readTraffic(in, out, totalIn, totalOut, max);
        assertEquals(0, max[0]);
        db.updateByteCount(100, 50, 100, 50);
        db.readTraffic(in, out, totalIn, totalOut, max);
        // A single row lands in the last slot, with zeros before it.
        assertArrayEquals(new float[] {0, 0, 100}, in, 0);
        db.updateByteCount(400, 90, 300, 40);
        db.updateByteCount(600, 900, 200, 810);
        db.updateByteCount(700, 910, 100, 10);
        db.readTraffic(in, out, totalIn, totalOut, max);
        // Four rows fill three slots: the newest three instant values land oldest first, 300, 200,
        // 100 and 40, 810, 10. The totals come from the newest row, 700 and 910. max is 810 from
        // the rows read, since the first row's 100 and 50 fall outside.
        assertArrayEquals(new float[] {300, 200, 100}, in, 0);
        assertArrayEquals(new float[] {40, 810, 10}, out, 0);
        assertEquals(700, totalIn[0]);
        assertEquals(910, totalOut[0]);
        assertEquals(810, max[0]);
        db.clearTraffic();
        db.readTraffic(in, out, totalIn, totalOut, max);
        assertEquals(0, totalIn[0]);
        db.close();
    }

    @Test
    public void gmsMapBuilderRefusesUnequalLengthsAndKeepsLargeMaps() {
        // The test expects unequal key and value lengths to throw, all forty pairs to be kept with
        // k39 found, and empty arrays to give an empty map.
        assertThrows(IllegalArgumentException.class, () -> e.a(new Object[] {"a"}, new Object[0]));
        Object[] keys = new Object[40], values = new Object[40];
        for (int i = 0; i < 40; i++) {
            keys[i] = "k" + i;
            values[i] = i;
        }
        assertEquals(39, e.a(keys, values).get("k39"));
        assertEquals(0, e.a(new Object[0], new Object[0]).size());
    }
}
