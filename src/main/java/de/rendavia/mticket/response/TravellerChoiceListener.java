/*
 * Applies the user's choice from the booking error dialog to the shared traveller list and
 * refreshes the travellers view. Then, whatever the position, it pushes the booking data page onto
 * the current stack.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

import de.talnolor.framework.QixxitBookingOffersView;
import de.talnolor.pojos.Traveler;

class TravellerChoiceListener implements AdapterView.OnItemClickListener {
    final OfferSearchTask owner;

    TravellerChoiceListener(OfferSearchTask task) {
        owner = task;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Traveler traveler;
        // Position 0 keeps only the first traveller; the list is cleared and refilled in place
        // rather than replaced.
        if (position == 0) {
            traveler = (Traveler) QixxitBookingOffersView.getTravelers(owner.view).get(0);
            QixxitBookingOffersView.getTravelers(owner.view).clear();
            QixxitBookingOffersView.getTravelers(owner.view).add(traveler);
            QixxitBookingOffersView.getTravellersView(owner.view).setTravellerList(QixxitBookingOffersView.getTravelers(owner.view));
        } else if (position == 1) {
            // Position 1 keeps every traveller but clears the card type of all except the first;
            // any other position changes nothing before navigating.
            for (int i = 1; i < QixxitBookingOffersView.getTravelers(owner.view).size(); i++)
                ((Traveler) QixxitBookingOffersView.getTravelers(owner.view).get(i)).setCardType(null);
            QixxitBookingOffersView.getTravellersView(owner.view).setTravellerList(QixxitBookingOffersView.getTravelers(owner.view));
        }
        QixxitBookingOffersView.getSession(owner.view).getApp().pushPageOnCurrentStack(QixxitBookingOffersView.getBookingData(owner.view), null, 9);
    }
}
