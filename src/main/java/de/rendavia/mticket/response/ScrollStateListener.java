/*
 * Callback for scroll state together with the visible item range.
 */
package de.rendavia.mticket.response;

public interface ScrollStateListener {
    public void onScrollStateChanged(boolean scroll, int firstVisibleItem, int visibleItemCount);
}
