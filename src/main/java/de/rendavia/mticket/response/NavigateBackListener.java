/*
 * Handles a tap on the single close entry of the booking error dialog by pushing the search task's
 * booking data page onto the current page stack.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

import de.talnolor.framework.QixxitBookingOffersView;

class NavigateBackListener implements AdapterView.OnItemClickListener {
    final OfferSearchTask owner;

    NavigateBackListener(OfferSearchTask task) {
        owner = task;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QixxitBookingOffersView.getSession(owner.view).getApp().pushPageOnCurrentStack(QixxitBookingOffersView.getBookingData(owner.view), null, 9);
    }
}
