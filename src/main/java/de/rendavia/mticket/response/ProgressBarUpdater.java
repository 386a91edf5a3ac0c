/*
 * Shows or hides the app's indeterminate progress indicator on the UI thread, using the page's
 * busy flag at run time.
 */
package de.rendavia.mticket.response;

class ProgressBarUpdater implements Runnable {

    final ResponsePage owner;

    ProgressBarUpdater(ResponsePage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(owner.busy);
    }
}
