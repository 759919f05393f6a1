/*
 * Calls the held task's refresh() when run, so a refresh can be passed wherever a Runnable fits.
 */
package com.normevan;

class ServerRefreshRunnable implements Runnable {
    final ServerRefreshTimerTask refreshTask;

    ServerRefreshRunnable(ServerRefreshTimerTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        refreshTask.refresh();
    }
}
