/*
 * Callback that receives a single integer value.
 */
package de.rendavia.mticket.response;

public interface IntValueListener {
	public void onValue(int value);
}
