/*
 * Keeps two reservation alternatives exclusive: checking one switches the preview image, unchecks
 * the other and notifies the view's listener. Uncheck events are ignored, so the programmatic
 * uncheck of the other button does nothing here.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingReservationView;

/**
 * Alternative reservation choice listener
 */

public class ReservationAltChoiceListener implements CompoundButton.OnCheckedChangeListener {

	final QixxitBookingReservationView reservationView;

	public ReservationAltChoiceListener(QixxitBookingReservationView owner) {
		this.reservationView = owner;

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if (b) {
			ImageView img = reservationView.findViewById(R.id.reservation_alt_img);
			if (compoundButton.getId() == R.id.reservation_alt_none) {
				img.setImageResource(R.drawable.haf_reservation_none);
			} else if (compoundButton.getId() == R.id.reservation_alt_other) {
				// This image depends only on the view's traveller count, with null passed as the
				// first argument.
				img.setImageResource(reservationView.findImageResource(null, reservationView.travellerCount));
			}
			CompoundButton other = reservationView
					.findViewById(R.id.reservation_alt_other);
			CompoundButton none = reservationView
					.findViewById(R.id.reservation_alt_none);
			if (compoundButton.getId() == R.id.reservation_alt_other) {
				// b is always true here, so this unchecks the opposite button.
				none.setChecked(!b);
			} else {
				other.setChecked(!b);
			}
			if (reservationView.listener != null) {
				reservationView.listener.onValueChanged(b);
			}
		}
	}
}
