/*
 * Per-owner bucket used by ConnectionCombiner holding the trips seen, an optional reference trip,
 * and the names merged from them; the lists start empty and primary starts null.
 */
package de.rendavia.mticket.response;

import java.util.LinkedList;
import java.util.List;

class ConnectionGroup {
	List<String> stopNames;
	List<String> lineNames;
	List<Trip> connections;
	Trip primary;
	final ConnectionCombiner owner;

	ConnectionGroup(ConnectionCombiner owner) {
		this.owner = owner;
		connections = new LinkedList<Trip>();
		stopNames = new LinkedList<String>();
		lineNames = new LinkedList<String>();
	}
}
