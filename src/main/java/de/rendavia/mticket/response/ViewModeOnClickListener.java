/*
 * Click handler that calls setEditMode(false) on the travellers view; EditModeOnClickListener does
 * the opposite.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingTravellersView;

public class ViewModeOnClickListener implements View.OnClickListener {
  final QixxitBookingTravellersView view;

  public ViewModeOnClickListener(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    view.setEditMode(false);
  }
}
