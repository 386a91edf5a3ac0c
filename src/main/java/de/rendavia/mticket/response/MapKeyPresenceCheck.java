/*
 * Accepts when the first map that contains the key holds a non-null value for it. Later maps are
 * not checked, and null or empty input is rejected.
 */
package de.rendavia.mticket.response;

import java.util.Map;

/**
 * Presence of key in filter map
 */

class MapKeyPresenceCheck extends ValueFilter {

	@Override
	protected boolean accept(Map<String, Object>... ordered) {
		boolean result = false;
		if (ordered != null && ordered.length > 0) {
			Object obj = null;
			for (Map<String, Object> o : ordered) {
				if (o != null && o.containsKey(this.key)) {
					obj = o.get(this.key);
					break;
				}
			}
			result = (obj != null);
		}
		return result;
	}

}
