/*
 * Spinner whose key-event result depends only on focus: it forwards every event, then reports it
 * handled only while unfocused.
 */
package de.talnolor.android.map;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Spinner;

public class TalnolorMapSpinner extends Spinner {

	public TalnolorMapSpinner(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		
		return !isFocused();
	}
	
}
