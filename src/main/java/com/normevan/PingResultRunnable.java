package com.normevan;

class PingResultRunnable implements Runnable {
    final ServerPingTask pingTask;

    PingResultRunnable(com.normevan.ServerPingTask serverPingTask) {
        this.pingTask = serverPingTask;
    }

    @Override
    public void run() {
        pingTask.activity.onServerAnswer(pingTask.result, pingTask.serverIndex);
    }
}
