/*
 * Click handler that calls setEditMode(true) on the travellers view; ViewModeOnClickListener does
 * the opposite.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingTravellersView;

public class EditModeOnClickListener implements View.OnClickListener {
  final QixxitBookingTravellersView view;

  public EditModeOnClickListener(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    view.setEditMode(true);
  }
}
