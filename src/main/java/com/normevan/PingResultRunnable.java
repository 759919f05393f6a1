/*
 * Hands a finished ServerPingTask's result and server index to the activity's onServerAnswer on
 * the UI thread.
 */
package com.normevan;

class PingResultRunnable implements Runnable {
    final ServerPingTask pingTask;

    PingResultRunnable(ServerPingTask pingTask) {
        this.pingTask = pingTask;
    }

    @Override
    public void run() {
        pingTask.activity.onServerAnswer(pingTask.result, pingTask.serverIndex);
    }
}
