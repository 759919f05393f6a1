/*
 * Each test launches MainActivity through AppTest and acts on it with clicks, menu items, dialog
 * buttons and editor actions. It then checks views, stored preferences, AppConfig and the intents
 * the activity starts. Row names, counts and addresses come from the list BackendServer serves,
 * and rows are found by row() rather than by fixed positions. Started intents are read from the
 * activity's shadow, with peek leaving them queued and getNext taking them. Dialogs are the latest
 * ones Robolectric recorded. gmsMapBuilderAndUserRecord alone runs without an activity.
 */
package com.normevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.c.w;
import com.google.android.gms.common.a.e;
import com.normevan.hideme.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** One test per job of the app, each run from MainActivity as a user would. */
public class JobsTest extends AppTest {

    @Test
    public void startShowsTheServerListAndFollowsTheLicence() throws Exception {
        launch();
        assertEquals("Disconnected", activity.stateText.getText().toString());
        assertEquals("Current IP:\n127.0.0.1", activity.currentIpText.getText().toString());
        // Ten rows: two headers plus eight servers, as the served list gives them.
        assertEquals(10, activity.serverAdapter.getCount());
        // Rows are built fresh with getView; a free row such as Frankfurt hides its lock icon,
        // while a paid one such as Seoul shows it.
        View free = activity.serverAdapter.getView(row("Frankfurt"), null, activity.serverList);
        assertEquals("Germany - Frankfurt Free", ((TextView) free.findViewById(R.id.server_title)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.locked).getVisibility());
        View paid = activity.serverAdapter.getView(row("Seoul"), null, activity.serverList);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.locked).getVisibility());
        // A user without a licence gets Go Pro in the menu and the pro login button, but not
        // Change Key.
        assertTrue(activity.optionsMenu.findItem(R.id.action_go_pro).isVisible());
        assertFalse(activity.optionsMenu.findItem(R.id.action_change_key).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnProLogin).getVisibility());
        // A non-null vpnService shows the activity's bindService reached the binder that
        // Start.host registered.
        assertNotNull(activity.vpnService);
    }

    @Test
    public void connectReachesConnectedAndDisconnectReturns() throws Exception {
        launch();
        connect("Frankfurt");
        // Once connected, the state line shows the server's name and the IP line changes to the
        // server's address.
        assertEquals("Germany - Frankfurt Free", activity.stateText.getText().toString());
        assertEquals("Current IP:\n127.0.0.2", activity.currentIpText.getText().toString());
        assertTrue(activity.optionsMenu.findItem(R.id.action_show_graph).isVisible());
        // The config the app wrote to its files dir names the chosen server as remote on port
        // 1194.
        String config = Files.readString(new File(activity.getFilesDir(), "config.ovpn").toPath());
        assertTrue(config.contains("remote 127.0.0.2 1194"));
        assertEquals(List.of(row("Frankfurt")), checkedRows());
        activity.findViewById(R.id.btn_disconnect).performClick();
        // Disconnecting completes later, so the test waits for the connect layout before reading
        // the state text.
        await(() -> activity.connectLayout.getVisibility() == View.VISIBLE);
        assertEquals("Disconnected", activity.stateText.getText().toString());
        assertEquals(View.GONE, activity.disconnectLayout.getVisibility());
    }

    /** The rows whose radio button the adapter draws checked. */
    private List<Integer> checkedRows() {
        // Each row is inflated anew with no convertView, so the radio state read is what getView
        // draws now; rows whose layout has no radio button are skipped.
        List<Integer> checked = new ArrayList<>();
        for (int i = 0; i < activity.serverAdapter.getCount(); i++) {
            View view = activity.serverAdapter.getView(i, null, activity.serverList);
            RadioButton radio = view.findViewById(R.id.rbSelectedRow);
            if (radio != null && radio.isChecked()) {
                checked.add(i);
            }
        }
        return checked;
    }

    @Test
    public void freeUserPickingPaidServerGetsTheUpgradeDialog() throws Exception {
        launch();
        int position = row("Paris");
        // Paris is a paid row, so for a user without a licence the click opens the upgrade dialog
        // instead of connecting, and no row becomes checked.
        activity.serverList.performItemClick(null, position, position);
        AlertDialog dialog = alert();
        assertEquals(activity.getString(R.string.upgrade_pro_account), message(dialog));
        assertEquals(List.of(), checkedRows());
        // The positive button leads to UpgradeActivity being started for a result; the wait allows
        // for that start arriving after the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent upgrade = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
    }

    @Test
    public void trafficReachesTheGraph() throws Exception {
        launch();
        connect("Amsterdam");
        // The graph exists only after connecting, and sample 99 of both arrays must carry traffic
        // before the menu item is tried.
        await(() -> MainActivity.trafficGraph != null && activity.trafficIn[99] > 0 && activity.trafficOut[99] > 0);
        // The menu item toggles: the first tap shows the graph in place of the server list and
        // relabels the item, and the second hides the graph.
        shadowOf(activity).clickMenuItem(R.id.action_show_graph);
        assertEquals(View.VISIBLE, MainActivity.trafficGraph.getVisibility());
        assertEquals(View.GONE, activity.serverList.getVisibility());
        assertEquals("Hide graph", activity.optionsMenu.findItem(R.id.action_show_graph).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_show_graph);
        assertEquals(View.GONE, MainActivity.trafficGraph.getVisibility());
    }

    @Test
    public void licenceKeyIsFormattedCheckedAndRefused() throws Exception {
        launch();
        activity.findViewById(R.id.btnProLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.licensei)).setText("abc");
        dialog.findViewById(R.id.done).performClick();
        assertEquals(activity.getString(R.string.wrong_license_format), message(alert()));

        activity.findViewById(R.id.btnProLogin).performClick();
        EditText key = ShadowDialog.getLatestDialog().findViewById(R.id.licensei);
        // Appending one character at a time formats the field as it is typed: 24 characters become
        // six upper-case groups of four joined by dashes.
        for (char c : "ab12cd34ef56gh78ij90kl12".toCharArray()) {
            key.append(String.valueOf(c));
        }
        assertEquals("AB12-CD34-EF56-GH78-IJ90-KL12", key.getText().toString());
        // IME_ACTION_DONE submits the key. It is stored in its formatted form, the backend refuses
        // it, and the server port stays 0.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("AB12-CD34-EF56-GH78-IJ90-KL12", AppConfig.app.getKey());
        await(() -> message(alert()).contains("licence key not recognised"));
        assertEquals(0, AppConfig.app.getServerPort());
    }

    @Test
    public void upgradeOpensTheOrderPage() throws Exception {
        launch();
        activity.findViewById(R.id.btnUpgradeNow).performClick();
        // btnUpgradeNow starts UpgradeActivity for a result, and that activity is then built from
        // the recorded intent so its extras arrive as sent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        // The continue payment button opens the order page through an ACTION_VIEW intent.
        upgrade.findViewById(R.id.buttonContinuePayment).performClick();
        Intent web = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().toString().startsWith("http://www.examplevpn.example/order"));
    }

    @Test
    public void bookmarkStarTogglesTheStoredBookmark() throws Exception {
        launch();
        // The star view is kept and clicked again later, so the drawable check sees the toggle on
        // that same view.
        View rowView = activity.serverAdapter.getView(row("Frankfurt"), null, activity.serverList);
        ImageView star = rowView.findViewById(R.id.bookmark);
        star.performClick();
        // The bookmarks preference holds addresses joined by commas in click order; clicking
        // Frankfurt's star again removes only its address and sets the off drawable.
        assertEquals("127.0.0.2", activity.prefs.getString("bookmarks", ""));
        assertEquals(R.drawable.bookon, shadowOf(star.getDrawable()).getCreatedFromResId());
        activity.serverAdapter.getView(row("Amsterdam"), null, activity.serverList).findViewById(R.id.bookmark).performClick();
        assertEquals("127.0.0.2,127.0.0.3", activity.prefs.getString("bookmarks", ""));
        star.performClick();
        assertEquals("127.0.0.3", activity.prefs.getString("bookmarks", ""));
        assertEquals(R.drawable.bookoff, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void verifyIpOpensTheCheckPageAndBackGoesHome() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_verify_ip);
        assertEquals(Uri.parse("http://www.app-site.example/ip"), shadowOf(activity).getNextStartedActivity().getData());
        // Back starts the home screen with CATEGORY_HOME and leaves the activity running instead
        // of finishing it.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumingOfflineDisconnects() throws Exception {
        launch();
        connect("New York");
        // Both network types are cleared while the activity is paused, so on resume it finds no
        // network and drops the connection back to the connect layout.
        controller.pause();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        controller.resume();
        await(() -> activity.connectLayout.getVisibility() == View.VISIBLE);
        assertEquals("Disconnected", activity.stateText.getText().toString());
    }

    @Test
    public void failedConnectPostsAnErrorReport() throws Exception {
        launch();
        // REPORTS is a static list on BackendServer, and clearing it stops an earlier test's
        // reports from satisfying the wait below.
        BackendServer.REPORTS.clear();
        // A wrong VPN password makes the connection fail after the permission is granted.
        AppConfig.app.setVpnPassword("wrong-password");
        int position = row("Frankfurt");
        activity.serverList.performItemClick(null, position, position);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Start.allowVpn(activity);
        await(() -> !BackendServer.REPORTS.isEmpty());
        // The first report names the server, its address, the client's address and the engine's
        // error text; the user then sees serverNotAvail.
        Map<String, String> report = BackendServer.REPORTS.get(0);
        assertEquals("Germany - Frankfurt Free", report.get("server"));
        assertEquals("127.0.0.2", report.get("serverip"));
        assertEquals("127.0.0.1", report.get("clientip"));
        assertTrue(report.get("error").contains("bad user or password"));
        await(() -> activity.getString(R.string.serverNotAvail).equals(message(alert())));
    }

    @Test
    public void shareButtonSharesTheAppLink() throws Exception {
        launch();
        // The share button starts a chooser wrapping an ACTION_SEND whose text includes the app
        // site link.
        activity.findViewById(R.id.btn_facebook).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app-site.example"));
    }

    @Test
    public void gmsMapBuilderAndUserRecord() {
        Map<Object, Object> map = e.a(new Object[] {"a", "b"}, new Object[] {1, 2});
        assertEquals(2, map.get("b"));
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 3));
        w user = new w();
        user.a(Arrays.asList(info("google.com", "Ann"), info("firebase", "Bob")));
        assertEquals("firebase", user.b());
        assertEquals("Bob", user.c());
        assertEquals(2, user.g().size());
    }

    static com.google.firebase.auth.d info(String provider, String name) {
        // Every value the anonymous d returns is built from its two arguments, so each string the
        // test reads back through w can be traced to them: for Bob, c returns Bob and a returns
        // Bob-id, while d returns null.
        return new com.google.firebase.auth.d() {
            public String a() { return name + "-id"; }
            public String b() { return provider; }
            public String c() { return name; }
            public Uri d() { return null; }
            public String e() { return name + "@example.com"; }
        };
    }
}
