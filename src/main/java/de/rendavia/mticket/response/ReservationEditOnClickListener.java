/*
 * Click handler that enters the reservation view's edit mode by calling setEditMode(true); the
 * clicked view is ignored.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitBookingReservationView;

/**
 * Edit mode listener
 */

public class ReservationEditOnClickListener implements View.OnClickListener {

	final QixxitBookingReservationView reservationView;

	public ReservationEditOnClickListener(QixxitBookingReservationView owner) {
		this.reservationView = owner;

	}

	@Override
	public void onClick(View v) {
		reservationView.setEditMode(true);
	}
}
