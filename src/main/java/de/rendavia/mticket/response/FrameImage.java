package de.rendavia.mticket.response;

import de.talnolor.framework.LoadingIndicator;

/**
 * One image of a LoadingIndicator view: the request state it stands for, whether that state has
 * been reached, and how many trips it counts.
 */
public class FrameImage {
    private final String state;
    private boolean active;
    private int count;

    public FrameImage(LoadingIndicator indicator, String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
