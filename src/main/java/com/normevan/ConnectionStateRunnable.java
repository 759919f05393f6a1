/*
 * Applies one connection state, given as a string resource id, to the activity's screen and to the
 * shared AppConfig state. Each run picks a branch by that id: the in-progress states show progress
 * and lock the server list, the connected state shows the chosen server and swaps to the
 * disconnect layout, and the failure and exit states reset the controls. AppConfig's connection
 * state is set to 0 while connecting, 1 when connected and -1 when disconnected, failed or
 * exiting. It changes views, so it must run on the UI thread.
 */
package com.normevan;

import android.util.Log;
import android.view.View;

import com.normevan.hideme.R;

import java.util.Timer;

class ConnectionStateRunnable implements Runnable {

    final MainActivity activity;
    /**
     * Resource id of the state string; an id outside the listed cases falls through the switch and
     * changes nothing.
     */
    final int state;

    ConnectionStateRunnable(MainActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        switch (state) {
            case R.string.state_add_routes:
            case R.string.state_assign_ip:
            case R.string.state_auth:
            case R.string.state_connecting:
            case R.string.state_get_config:
            case R.string.state_reconnecting:
            case R.string.state_wait:
            case R.string.state_resolve:
            case R.string.state_tcp_connect:
                // All nine in-progress states share this branch, so the screen shows them the same
                // way; the server list is disabled here and only the connected branch in this
                // switch turns it back on.
                AppConfig.app.setConnectionState(0);
                activity.setIpText(AppConfig.app.getClientIp());
                activity.currentIpText.setVisibility(View.VISIBLE);
                activity.stateText.setText(R.string.connecting);
                activity.connectButton.setText(activity.getString(R.string.connecting));
                activity.serverList.setEnabled(false);
                activity.findViewById(R.id.pbLoadingList).setVisibility(View.VISIBLE);
                break;
            case R.string.state_connected:
                Log.v("TunnelApp", "Connected : selected server : " + activity.selectedServer);
                // A successful connection resets the shared reconnect counter to 0.
                MainActivity.reconnectAttempts = 0;
                AppConfig.app.setConnectionState(1);
                // The screen switches only when the recent-server list exists and holds more
                // entries than selectedServer; with three entries, an index of 2 passes and 3 does
                // not.
                if (AppConfig.app.getRecentServers() != null && AppConfig.app.getRecentServers().size() > activity.selectedServer) {
                    // A negative index keeps the server already set in AppConfig instead of taking
                    // one from the list.
                    if (activity.selectedServer >= 0) {
                        AppConfig.app.setServer(AppConfig.app.getRecentServers().get(activity.selectedServer));
                    }
                    ServerEntry connectedServer = AppConfig.app.getServer();
                    if (connectedServer != null) {
                        activity.stateIcon.setImageResource(AppConfig.app.getFlagResource(connectedServer.getCategory()));
                        Log.v("TunnelApp", "Getting server : " + activity.selectedServer);
                        activity.stateText.setText(connectedServer.getDisplayName());
                        activity.setIpText(connectedServer.getAddresses());
                        activity.currentIpText.setVisibility(View.VISIBLE);
                        activity.updateSelection(activity.selectedServer);

                    }
                    activity.connectLayout.setVisibility(View.GONE);
                    activity.disconnectLayout.setVisibility(View.VISIBLE);
                    activity.optionsMenu.findItem(R.id.action_show_graph).setVisible(true);
                    // The graph is created only when none exists, so repeated connected events do
                    // not add a second one.
                    if (MainActivity.trafficGraph == null) {
                        activity.createGraph();
                    }
                    activity.findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
                    activity.serverList.setEnabled(true);
                }
                break;
            case R.string.state_disconnected:
                AppConfig.app.setConnectionState(-1);
                AppConfig.app.setServer(null);
                activity.resetConnectButton();
                activity.findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
                try {
                    // A new daemon timer replaces the activity's reference each time, and the
                    // refresh task runs 30000 ms, that is 30 seconds, later.
                    activity.timer = new Timer(true);
                    activity.timer.schedule(new ServerRefreshTimerTask(activity), 30000);
                    Log.v("TunnelApp", "scheduled reconnection");
                } catch (Exception e) {
                    Log.e("TunnelApp", "could not start timer" + e.getMessage());
                }
                break;
            case R.string.unknown_state:
            case R.string.state_noprocess:
                // While the status text still reads the loading string, these states leave the
                // screen untouched, so a missing process during start-up does not show the
                // disconnected screen.
                if (!activity.stateText.getText().equals(activity.getString(R.string.loading))) {
                    AppConfig.app.setConnectionState(-1);
                    AppConfig.app.setServer(null);
                    activity.stateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.alert));
                    activity.stateText.setText(R.string.disconnected);
                    activity.connectLayout.setVisibility(View.VISIBLE);
                    activity.resetConnectButton();
                    activity.disconnectLayout.setVisibility(View.GONE);
                    activity.optionsMenu.findItem(R.id.action_show_graph).setVisible(false);
                    if (MainActivity.trafficGraph != null) {
                        activity.removeGraph();
                    }
                    activity.findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
                    if (activity.trafficDb != null) {
                        try {
                            // A failed clear is only logged, and the rest of the reset has already
                            // been done by then.
                            activity.trafficDb.clearTraffic();
                        } catch (Exception e) {
                            Log.v("TunnelApp", "Cannot clear traffic");
                        }
                    }
                }
                break;
            case R.string.state_auth_failed:
            case R.string.state_conn_error:
                AppConfig.app.setConnectionState(-1);
                // Unlike the disconnected branch, this one keeps the chosen server in AppConfig.
                activity.showServerUnavailable();
                activity.findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
                break;
            case R.string.state_exiting:
                AppConfig.app.setConnectionState(-1);
                activity.resetConnectButton();
                activity.findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
                break;
        }
    }
}
