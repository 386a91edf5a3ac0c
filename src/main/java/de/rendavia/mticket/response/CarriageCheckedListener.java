/*
 * Reacts to a check box by showing or hiding the parent's reservation container.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;
import android.widget.Spinner;

import de.talnolor.android.qixxit.R;

class CarriageCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final MyQixxitScreen parent;

    CarriageCheckedListener(MyQixxitScreen parent) {
        this.parent = parent;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.parent.setReservationContainerVisible(isChecked);
		// Unchecking also resets the carriage, seat and zone spinners to their first entry, so
		// hidden preferences do not keep an earlier choice.
		if (!isChecked) {
			((Spinner) this.parent.rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_carriage)).setSelection(0);
			((Spinner) this.parent.rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_seat)).setSelection(0);
			((Spinner) this.parent.rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_zone)).setSelection(0);
		}
	}
}
