/*
 * Reacts to a new class choice in the travellers view. It clears the view's valid flag and stores
 * the checked radio button's tag as the booking comment. Then it asks the booking listener to
 * refresh offers first and reset reservations second.
 */
package de.rendavia.mticket.response;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.talnolor.framework.QixxitBookingTravellersView;

public class ClassCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
  final QixxitBookingTravellersView view;

  public ClassCheckedChangeListener(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    RadioButton btn = null;
    view.valid = false;
    if (view.bookingInformation != null) {
      // Only direct children of the group are searched, so checkedId must match one of them and
      // that button must carry a tag for the read below to succeed.
      for (int i = 0; i < group.getChildCount(); ++i) {
        if (group.getChildAt(i).getId() == checkedId) {
          btn = (RadioButton)group.getChildAt(i);
          break;
        }
      }

      view.bookingInformation.setComment(btn.getTag().toString());
    }
    if (view.bookingListener != null) {
      view.bookingListener.refreshOffers();
      view.bookingListener.resetReservations();
    }
  }
}
