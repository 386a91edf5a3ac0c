/*
 * Close-button handler for the car info dialog that pushes the fragment's parent screen back onto
 * the current stack, passing the dialog fragment along.
 */
package de.rendavia.mticket.response;

import android.view.View;

class CarInfoCloseListener implements View.OnClickListener {
	final CarInfoDialog dialog;
	CarInfoCloseListener(CarInfoDialog d) {
		dialog = d;
	}
	public void onClick(View v) {
		dialog.fragment.talnolorContext.getApp().pushPageOnCurrentStack(dialog.fragment.parentFragment,  dialog.fragment, 9);
	}
}
