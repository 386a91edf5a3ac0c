/*
 * Runnable that takes the given loading indicator out of the layout by setting it GONE, so it
 * neither shows nor takes space.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.LoadingIndicator;

/**
 * Hides a LoadingIndicator once loading is complete.
 */
public class HideIndicatorTask implements Runnable {
    private final LoadingIndicator indicator;

    public HideIndicatorTask(LoadingIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        indicator.setVisibility(View.GONE);
    }
}
