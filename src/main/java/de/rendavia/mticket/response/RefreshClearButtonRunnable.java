/*
 * Shows the clear button (VISIBLE, 0) when getValue is a non-empty string and hides it (GONE, 8)
 * otherwise, so a hint-only station keeps it shown.
 */
package de.rendavia.mticket.response;

class RefreshClearButtonRunnable implements Runnable {
	final TextInputField field;

	RefreshClearButtonRunnable(TextInputField field) {
		this.field = field;
	}

	@Override
	public void run() {
		field.clearButton.setVisibility(field.getValue() != null && ((String) field.getValue()).length() != 0 ? 0 : 8);
	}
}
