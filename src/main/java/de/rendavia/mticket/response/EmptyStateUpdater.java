/*
 * Runnable that shows the searches page's message view when the current profile has no saved
 * searches and hides it otherwise; MySearchesPage.refresh posts it to the UI thread.
 */
package de.rendavia.mticket.response;

import android.view.View;

class EmptyStateUpdater implements Runnable {
    final MySearchesPage page;

    EmptyStateUpdater(MySearchesPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (CloudAccount.getCurrentProfile().getSearches().size() > 0) {
            page.messageView.setVisibility(View.GONE);
        } else {
            page.messageView.setVisibility(View.VISIBLE);
        }
    }
}
