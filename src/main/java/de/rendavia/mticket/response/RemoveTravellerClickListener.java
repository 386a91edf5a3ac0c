/*
 * Drops the last traveller from the view's list, then redraws, clears the valid flag and notifies
 * the booking listener, the same steps the add listener takes.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingTravellersView;

public class RemoveTravellerClickListener implements View.OnClickListener {
  final QixxitBookingTravellersView view;

  public RemoveTravellerClickListener(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    // The list must not be empty, because remove(-1) throws IndexOutOfBoundsException.
    view.travellers.remove(view.travellers.size() - 1);
    view.updateContent();
    view.valid = false;
    if (view.bookingListener != null) {
      view.bookingListener.updateTravellerCount();
    }
  }
}
