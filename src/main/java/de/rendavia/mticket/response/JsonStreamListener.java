/*
 * Callbacks for a JSON stream: opening, each received value with its headers, then closing.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;

public interface JsonStreamListener {

	public void onOpen();

	public boolean onJson(String value, Hashtable headers, boolean isDepature, String departureTime);

	public void onClose();

}
