/*
 * Handles the offline dialog's entries: the first entry reloads offers for the owning task's view
 * with the stored retry flag, and any other entry pushes the booking data page onto the current
 * stack.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

import de.talnolor.framework.QixxitBookingOffersView;

class RetryClickListener implements AdapterView.OnItemClickListener {
    final boolean retry;
    final OfferSearchTask owner;

    RetryClickListener(OfferSearchTask task, boolean z) {
        owner = task;
        retry = z;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            QixxitBookingOffersView.loadOffersFor(owner.view, retry);
        } else {
            QixxitBookingOffersView.getSession(owner.view).getApp().pushPageOnCurrentStack(QixxitBookingOffersView.getBookingData(owner.view), null, 9);
        }
    }
}
