package de.rendavia.mticket.response;

/**
 * Receives the new checked state from the reservation listeners.
 */
public interface BooleanCallback {
	/**
	 * Flag change
	 * 
	 * @param value
	 *            flag
	 */
	void onValueChanged(boolean value);
}
