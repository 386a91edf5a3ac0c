/*
 * Copies the first-name field into the parent listener's traveller on each change, then asks the
 * booking listener, when one is set, to update the traveller count through the parent's view.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;

import de.talnolor.framework.QixxitBookingTravellersView;

class FirstNameWatcher implements TextWatcher {
  final TravellerSpinnerListener parent;
  final QixxitBookingTravellersView view;

  FirstNameWatcher(TravellerSpinnerListener parent, QixxitBookingTravellersView view) {
    this.parent = parent;
    this.view = view;
  }

  @Override
  public void onTextChanged(CharSequence added, int start, int before, int count) {
    // Here the sequence is the field's whole current text, so the name is replaced, not appended
    // to.
    parent.traveller.setFirstName(added.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    if (parent.view.bookingListener != null) {
      parent.view.bookingListener.updateTravellerCount();
    }
  }
}
