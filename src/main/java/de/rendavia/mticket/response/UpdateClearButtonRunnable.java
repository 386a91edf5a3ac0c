/*
 * Shows the clear button while the just-changed text is non-empty and hides it (GONE, 8)
 * otherwise; onTextChanged posts it, so a hint alone does not keep the button visible.
 */
package de.rendavia.mticket.response;

class UpdateClearButtonRunnable implements Runnable {
	final TextInputField field;
	final CharSequence sequence;

	UpdateClearButtonRunnable(TextInputField field, CharSequence sequence) {
		this.field = field;
		this.sequence = sequence;
	}

	@Override
	public void run() {
		field.clearButton.setVisibility(sequence != null && sequence.length() > 0 ? 0 : 8);
	}
}
