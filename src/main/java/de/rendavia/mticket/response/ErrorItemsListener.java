/*
 * Callback that receives either an array of trips or an exception.
 */
package de.rendavia.mticket.response;

public interface ErrorItemsListener {

	public void onItems(Trip[] items);

	public void onError(Exception e);

}
