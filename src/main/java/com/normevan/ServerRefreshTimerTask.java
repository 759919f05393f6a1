/*
 * Handles a reconnect timer: each run posts a ServerRefreshRunnable to the UI thread. refresh
 * counts attempts in MainActivity's static counter. The first attempt retries the checked row;
 * later attempts switch to another server in the same country as selectedServer, falling back to
 * the checked row.
 */
package com.normevan;

import android.util.Log;

import java.util.TimerTask;

class ServerRefreshTimerTask extends TimerTask {

    final MainActivity activity;
    ServerRefreshTimerTask(MainActivity ma)
    {
        this.activity = ma;
    }

    @Override
    public void run() {
        // connectToServer touches views, so the retry runs on the UI thread, not the Timer's
        activity.runOnUiThread(new ServerRefreshRunnable(this));
    }

    void refresh() {
        MainActivity.reconnectAttempts++;
        // The counter is incremented before this test: from 0 it becomes 1 and retries the same
        // row, and from 1 it becomes 2 and switches servers.
        if(MainActivity.reconnectAttempts<2)
        {
            if(activity.serverList!=null&&activity.serverList.getCheckedItemPosition()>=0)
            {
                activity.connectToServer(activity.serverList.getCheckedItemPosition());
            }
        } else {
            // After repeated attempts, switch to another server in the same country
            if(AppConfig.app.getRecentServers()!=null&&AppConfig.app.getRecentServers().size()>MainActivity.selectedServer)
            {
                // Picks the lowest index other than selectedServer whose country matches ignoring
                // case, records it as the new selectedServer and stops there.
                for(int i=0;i<AppConfig.app.getRecentServers().size();i++)
                {
                    if(AppConfig.app.getRecentServers().get(i).getCountry().toLowerCase().equals(AppConfig.app.getRecentServers().get(MainActivity.selectedServer).getCountry().toLowerCase())&&i!=MainActivity.selectedServer)
                    {
                        Log.v("XStream VPN","Connecting to : "+AppConfig.app.getRecentServers().get(i).getDisplayName());
                        MainActivity.selectedServer = i;
                        activity.connectToServer(MainActivity.selectedServer);
                        return;
                    }
                }
            }
            // If no other server in the same country is found, this falls back to the checked row.
            if(activity.serverList!=null&&activity.serverList.getCheckedItemPosition()>=0)
            {
                activity.connectToServer(activity.serverList.getCheckedItemPosition());
            }
        }

    }
}
