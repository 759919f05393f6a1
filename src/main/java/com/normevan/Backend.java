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
    private boolean unreachable;
    /**
     * unreachable and answered are independent flags; new entries start with both false.
     */
    private boolean answered;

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

    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isUnreachable(){
        return this.unreachable;
    }

    public boolean hasAnswered() {
        return this.answered;
    }
}
