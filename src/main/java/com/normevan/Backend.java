package com.normevan;

/**
 * Alternative back-end address with its list position, latency and state.
 *
 */

public class Backend {

    private String address;
    private long latency;
    /**
     * BackendFetcher sets this to the list size on append, so entries are numbered 0, 1, 2… in
     * insertion order.
     */
    private int position;
    private boolean enabled;
    /**
     * enabled and failed are independent flags; new entries start with both false.
     */
    private boolean failed;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLatency(long latency) {
        this.latency=latency;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress() {
        return this.address;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public boolean isFailed() {
        return this.failed;
    }
}
