/*
 * Runs MainActivity end to end under Robolectric. host() must run before the activity is built,
 * because it resets static state and registers OpenVpnService's binder for bindService. The test
 * then paces every step with waitFor, which idles the main looper while background replies arrive.
 * It grants the permission request raised by the connect click with allowVpn, then waits for the
 * connected layout.
 */
package com.normevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.normevan.openvpn.core.OpenVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The README's start: the stand-in backend, then MainActivity under Robolectric with the host's
 * part only (an ANDROID_ID, OpenVpnService's binder for bindService, the VPN permission answered
 * as the user would). It prints the screen, connects to the first free row and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the stand-in backend and plays the host's part; then the activity can be built. */
    public static void host() {
        BackendServer.start();
        // These fields are static and outlive any one activity in the JVM, so clearing them keeps
        // one run's config, graph and selection out of the next.
        AppConfig.app = null;
        MainActivity.trafficGraph = null;
        MainActivity.selectedServer = -1;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        Intent bind = new Intent(app, OpenVpnService.class).setAction("com.normevan.openvpn.START_SERVICE");
        // Robolectric binds no service by itself; registering the binder that onBind returned
        // under the service's component name makes the activity's bindService deliver it to its
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(bind));
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time. Each round idles 50 ms of looper time, checks, then
        // sleeps 50 ms, so a 20000 ms timeout allows roughly 200 checks. A timeout of 0 returns
        // false without any check.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep lets network threads post their results before the next idle.
            Thread.sleep(50);
        }
        return false;
    }

    /** Answers a pending VPN permission request as the user would; once given, it is kept. */
    public static void allowVpn(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // This takes the request off the queue: a pending start with another code is dropped
        // unanswered, and with none pending nothing happens.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request != null && request.requestCode == 70) {
            // A null prepare result makes later VpnService.prepare calls report the permission as
            // given, so a reconnect raises no second request.
            ShadowVpnService.setPrepareResult(null);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        }
    }

    static void print(MainActivity activity) {
        System.out.println("state : " + activity.stateText.getText());
        System.out.println(activity.currentIpText.getText());
        for (ServerEntry entry : AppConfig.app.getRecentServers()) {
            String mark = entry.isHeader() ? "==" : entry.getSpeed() == 0 ? "  free  " : "  locked";
            System.out.println(mark + " " + entry.getDisplayName());
        }
    }

    @Test
    public void start() throws Exception {
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.serverAdapter != null, 20000);
        print(activity);
        // Adapter positions index AppConfig's list directly, so both must hold the same rows; if
        // no free row exists, nothing is clicked and the waits below run to their timeouts.
        for (int i = 0; i < activity.serverAdapter.getCount(); i++) {
            ServerEntry entry = AppConfig.app.getRecentServers().get(i);
            if (!entry.isHeader() && entry.getSpeed() == 0) {
                System.out.println("connecting to " + entry.getDisplayName());
                activity.serverList.performItemClick(null, i, i);
                break;
            }
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
        allowVpn(activity);
        waitFor(() -> activity.disconnectLayout.getVisibility() == View.VISIBLE, 10000);
        print(activity);
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw fill the bitmap with real pixels; the target directory
        // must already exist, since FileOutputStream creates no directories.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot : target/screenshot.png");
    }
}
