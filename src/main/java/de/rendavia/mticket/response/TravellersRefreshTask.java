/*
 * Redraws the travellers view, clears its valid flag and lets the booking listener recount
 * travellers, without changing the list itself.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.QixxitBookingTravellersView;

public class TravellersRefreshTask implements Runnable {
  final QixxitBookingTravellersView view;

  public TravellersRefreshTask(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.updateContent();
    view.valid = false;
    if (view.bookingListener != null) {
      view.bookingListener.updateTravellerCount();
    }
  }
}
