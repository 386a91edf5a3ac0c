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
		// In quick booking the price view stays enabled even when unchecked; otherwise it follows
		// the box.
		QixxitBookingReservationView.getPriceView(reservationView).setEnabled(
				QixxitBookingReservationView.isQuickBooking(reservationView) || b);
		// Only booking information of type "2" makes the forced-checked state follow the box.
		if (QixxitBookingReservationView.getBookingInformation(reservationView) != null
				&& "2".equals(QixxitBookingReservationView.getBookingInformation(reservationView)
						.getType())) {
			QixxitBookingReservationView.setForceChecked(reservationView, b);
		}
		// Runs after the state changes above so the refresh sees them.
		QixxitBookingReservationView.refreshVisibility(reservationView);
		if (QixxitBookingReservationView.getListener(reservationView) != null) {
			QixxitBookingReservationView.getListener(reservationView).onValueChanged(b);
		}
		// In quick booking, checking opens edit mode and unchecking closes it.
		if (QixxitBookingReservationView.isQuickBooking(reservationView)) {
			reservationView.setEditMode(b);
		}
	}
}
