/*
 * Click handler that leaves the reservation view's edit mode by calling setEditMode(false); the
 * clicked view is ignored.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingReservationView;

/**
 * Edit mode OFF listener
 */

public class ReservationEditOffClickListener implements View.OnClickListener {

	final QixxitBookingReservationView reservationView;

	public ReservationEditOffClickListener(QixxitBookingReservationView owner) {
		this.reservationView = owner;

	}

	@Override
	public void onClick(View v) {
		reservationView.setEditMode(false);
	}
}
