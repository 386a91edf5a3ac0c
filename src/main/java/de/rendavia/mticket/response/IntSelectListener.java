/*
 * Callback that receives the integer index of a selected entry.
 */
package de.rendavia.mticket.response;

public interface IntSelectListener {
	public void onSelect(int index);
}
