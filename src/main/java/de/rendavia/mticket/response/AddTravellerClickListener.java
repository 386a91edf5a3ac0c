/*
 * Appends a new traveller of the default age to the travellers view's list, redraws the view,
 * clears its valid flag and, when a booking listener is set, has it recount travellers.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingTravellersView;
import de.talnolor.pojos.Traveler;

public class AddTravellerClickListener implements View.OnClickListener {
  final QixxitBookingTravellersView view;

  public AddTravellerClickListener(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    view.travellers.add(new Traveler(Traveler.DEFAULT_TRAVELLER_AGE));
    view.updateContent();
    view.valid = false;
    if (view.bookingListener != null) {
      view.bookingListener.updateTravellerCount();
    }
  }
}
