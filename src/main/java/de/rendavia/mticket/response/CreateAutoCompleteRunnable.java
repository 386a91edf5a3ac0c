/*
 * Builds the autocomplete view of a typed station field, then registers the field as focus
 * listener, attaches the dropdown adapter and a handler for tapped suggestions.
 */
package de.rendavia.mticket.response;

import android.widget.AutoCompleteTextView;

class CreateAutoCompleteRunnable implements Runnable {
	final TextInputField field;

	CreateAutoCompleteRunnable(TextInputField field) {
		this.field = field;
	}

	@Override
	public void run() {
		field.textView = (AutoCompleteTextView) ViewFactory.createAutoCompleteTextView(field.context.getApp(),
				field.text, field.hintText);
		((AutoCompleteTextView) field.textView).setThreshold(1);
		field.textView.setOnFocusChangeListener(field);
		// Must follow the assignment above, because setupAdapter casts field.textView.
		field.setupAdapter();
		((AutoCompleteTextView) field.textView).setOnItemClickListener(new StationItemClickListener(this));
	}
}
