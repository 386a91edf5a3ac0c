/*
 * Handles the pick made on the alternatives screen by trying to build a replacement connection for
 * the details fragment from the item and the current connection. It shows a match at once, and
 * otherwise loads a combined connection and lets ReplacementCallback finish.
 */
package de.rendavia.mticket.response;

import java.util.Iterator;

class ReplacementSelectionListener implements ItemListener {
	
	final AlternativeClickListener clickListener;

	ReplacementSelectionListener(AlternativeClickListener l) {
		clickListener = l;
	}

	public void onItem(Trip item) {
		Trip replacement = null;
		Trip connection = clickListener.owner.ticket.getConnection();
		// Left side: an item without currency is used as it is; otherwise the first connection for
		// it is taken whose url equals the item's and whose currency equals the current
		// connection's.
		if (clickListener.leftSide) {
			if (item.getCurrency() == null || item.getCurrency().length() == 0) {
				// provisorisch, ohne Preisung, direkt uebernehmen
				replacement = item;
			} else {
				ConnectionCombiner alternatives = clickListener.owner.getAlternatives();
				if (alternatives != null) {
					for (Iterator<Trip> iter = alternatives.findConnectionsFor(item).iterator(); iter.hasNext(); ) {
						Trip con = iter.next();
						if (con.getUrl() != null && item.getUrl().equals(con.getUrl()) && 
							con.getCurrency() != null && connection.getCurrency().equals(con.getCurrency())) {
							replacement = con;
							break;
						}
					}
				}
			}
		} else {
			// The right side swaps the roles: an item without url is used directly, otherwise a
			// match needs the item's currency and the current connection's url.
			if (item.getUrl() == null || item.getUrl().length() == 0) {
				// provisorisch, ohne Preisinformation 
				replacement = item;
			} else {
				ConnectionCombiner alternatives = clickListener.owner.getAlternatives();
				if (alternatives != null) {
					for (Iterator<Trip> iter = alternatives.findConnectionsFor(item).iterator(); iter.hasNext(); ) {
						Trip con = iter.next();
						if (con.getCurrency() != null && item.getCurrency().equals(con.getCurrency()) && 
							con.getUrl() != null && connection.getUrl().equals(con.getUrl())) {
							replacement = con;
							break;
						}
					}
				}
			}
		}
		if (replacement != null) {
			clickListener.owner.ticket.setConnection(replacement);
			clickListener.owner.activity.getApp().pushPageOnCurrentStack(clickListener.owner.ticket, null, 9);
		} else {
			// The item fills the chosen side and the current connection the other; the item is
			// also the original that ReplacementCallback falls back to.
			TalnolorUtils.loadConnectionHtml(clickListener.leftSide ? item : connection, !clickListener.leftSide ? item : connection, clickListener.owner.activity, new ReplacementCallback(this, item));
		}
	}
}
