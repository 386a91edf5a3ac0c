/*
 * Callback told which content a flyout replaces, with null when it closes.
 */
package de.rendavia.mticket.response;

public interface FlyoutListener {

    public void onContentChanged(FlyoutContent oldView, FlyoutContent newView);
}
