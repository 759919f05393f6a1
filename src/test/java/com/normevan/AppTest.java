/*
 * Sets up and tears down every app test. Before each test, Start.host runs and the static proxy
 * type, reconnect count and connection state are reset so nothing carries over from an earlier
 * test. After each test, VpnCore stops and any built activity is paused, stopped and destroyed.
 * Subclasses call launch, then connect and the dialog helpers, all of which wait through
 * Start.waitFor; await fails the test if its condition is not met within 20 s.
 */
package com.normevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.normevan.openvpn.core.VpnCore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** MainActivity against the stand-in backend, with the host's part from the start example. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpHost() {
        Start.host();
        MainActivity.proxyType = "NONE";
        MainActivity.reconnectAttempts = 0;
        XStreamApp.connectionState = -1;
    }

    @After
    public void tearDown() {
        VpnCore.stop();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens MainActivity and waits until the list has arrived and every backend has answered. */
    MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> activity.serverAdapter != null);
        // The condition is never true, so this idles the looper for about a second and returns
        // false, giving late backend answers time to land.
        Start.waitFor(() -> false, 1000);
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Start.waitFor(condition, 20000));
    }

    /**
     * The first row whose name contains the text wins, and the list is reread from AppConfig on
     * each step; no match fails the test.
     */
    int row(String name) {
        for (int i = 0; i < AppConfig.app.getRecentServers().size(); i++) {
            if (AppConfig.app.getRecentServers().get(i).getDisplayName().contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row, answers the VPN permission and waits for Connected. */
    void connect(String name) throws Exception {
        int position = row(name);
        activity.serverList.performItemClick(null, position, position);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Start.allowVpn(activity);
        await(() -> activity.disconnectLayout.getVisibility() == View.VISIBLE);
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // A missing dialog reads as empty text, so waits that compare messages keep polling
        // instead of throwing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
