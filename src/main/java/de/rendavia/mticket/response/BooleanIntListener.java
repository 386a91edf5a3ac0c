/*
 * Callback that receives a boolean flag together with an integer result.
 */
package de.rendavia.mticket.response;

public interface BooleanIntListener {
	public void onResult(boolean b, int result);
}
