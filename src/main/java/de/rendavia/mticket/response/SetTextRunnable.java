/*
 * Writes a captured string into the field's view; setValue(String) posts it for station fields
 * once the view exists.
 */
package de.rendavia.mticket.response;

class SetTextRunnable implements Runnable {
	final TextInputField field;
	final String value;

	SetTextRunnable(TextInputField field, String value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public void run() {
		field.textView.setText(value);
	}
}
