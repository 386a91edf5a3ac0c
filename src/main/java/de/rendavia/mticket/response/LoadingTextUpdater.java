/*
 * A Runnable that sets a fixed text on a loading indicator's message view when it runs, so the
 * change can be handed to whatever thread or handler executes it.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.QixxitLoadingIndicator;

public class LoadingTextUpdater implements Runnable {

    final QixxitLoadingIndicator loadingIndicator;
    final String text;

    public LoadingTextUpdater(QixxitLoadingIndicator loadingIndicator, String text) {
        this.loadingIndicator = loadingIndicator;
        this.text = text;
    }

    @Override
    public void run() {
        loadingIndicator.messageView.setText(text);
    }
}
