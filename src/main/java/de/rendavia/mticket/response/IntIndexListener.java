/*
 * Callback that receives a single integer index.
 */
package de.rendavia.mticket.response;

public interface IntIndexListener {
	public void onIndex(int index);
}
