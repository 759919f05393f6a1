package com.normevan;

class ServerRefreshRunnable implements Runnable {
    final ServerRefreshTimerTask refreshTask;

    ServerRefreshRunnable(com.normevan.ServerRefreshTimerTask serverRefreshTimerTask) {
        this.refreshTask = serverRefreshTimerTask;
    }

    @Override
    public void run() {
        refreshTask.refresh();
    }
}
