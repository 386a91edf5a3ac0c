/*
 * Puts the field's current hintText back as the view's hint; clearHint posts it after emptying
 * hintText.
 */
package de.rendavia.mticket.response;

class ResetHintRunnable implements Runnable {
	final TextInputField field;

	ResetHintRunnable(TextInputField field) {
		this.field = field;
	}

	@Override
	public void run() {
		field.textView.setHint(field.hintText);
	}
}
