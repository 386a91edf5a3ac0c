/*
 * Applies a hint captured at construction to the field's view; setValue(Object) posts it when a
 * non-meta location is chosen.
 */
package de.rendavia.mticket.response;

class SetHintRunnable implements Runnable {
	final TextInputField field;
	final String hint;

	SetHintRunnable(TextInputField field, String hint) {
		this.field = field;
		this.hint = hint;
	}

	@Override
	public void run() {
		field.textView.setHint(hint);
	}
}
