/*
 * Forwards a tap on a field's clear button to the screen's menu listener as the field's submit
 * command, and does nothing when no screen was given.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ClearButtonClickListener implements View.OnClickListener {
	final TextInputField field;
	final ResponsePage screen;

	ClearButtonClickListener(TextInputField field, ResponsePage screen) {
		this.field = field;
		this.screen = screen;
	}

	@Override
	public void onClick(View view) {
		if (screen != null) {
			screen.getMenuListener().onAction(field.submitCommand, screen);
		}
	}
}
