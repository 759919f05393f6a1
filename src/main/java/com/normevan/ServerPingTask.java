/*
 * Requests a server's status through the activity, times the call in wall-clock milliseconds and
 * stores the result as that server's latency. It then posts PingResultRunnable, which reads the
 * result and serverIndex fields back on the UI thread.
 */
package com.normevan;

class ServerPingTask implements Runnable {
    String result;
    private long endTime;
    private long startTime;
    final MainActivity activity;
    int serverIndex = -1;

    public ServerPingTask(MainActivity mainActivity, int index) {
        this.activity = mainActivity;
        this.serverIndex = index;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        result = activity.requestServerStatus(serverIndex);
        endTime = System.currentTimeMillis();
        AppConfig.app.getServers().get(serverIndex).setLatency(endTime - startTime);
        activity.runOnUiThread(new PingResultRunnable(this));
    }
}
