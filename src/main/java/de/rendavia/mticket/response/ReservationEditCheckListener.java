/*
 * Reacts to the reservation checkbox: it enables the price view when checked or in quick-booking
 * mode, updates visibility and notifies the listener, and in quick-booking mode it sets edit mode
 * to match.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;

import de.talnolor.framework.QixxitBookingReservationView;

/**
 * Reservation checkbox listener
 */

public class ReservationEditCheckListener implements CompoundButton.OnCheckedChangeListener {

	final QixxitBookingReservationView reservationView;

	public ReservationEditCheckListener(QixxitBookingReservationView owner) {
		this.reservationView = owner;

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		reservationView.priceView.setEnabled(
				reservationView.isQuickBookingMode() || b);
		// Only a booking in class "2" makes the forced-checked state follow the box.
		if (reservationView.bookingInformation != null
				&& "2".equals(reservationView.bookingInformation
						.getComment())) {
			reservationView.forceChecked = b;
		}
		// Runs after forceChecked is updated, so visibility reflects the new state.
		reservationView.updateVisibility();
		if (reservationView.listener != null) {
			reservationView.listener.onValueChanged(b);
		}
		if (reservationView.isQuickBookingMode()) {
			reservationView.setEditMode(b);
		}
	}
}
