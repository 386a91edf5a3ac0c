/*
 * Matches a String or Number against the inherited values. It succeeds when any String value is a
 * case-insensitive suffix of the object's text, and other object types never match.
 */
package de.rendavia.mticket.response;

import java.util.Iterator;
import java.util.regex.Pattern;

final class PatternFilter extends ValueFilter {

	@Override
	protected boolean matches(final Object object) {
		boolean returnValue = false;
		final boolean objectIsString = object instanceof String;
		final boolean objectIsNumber = object instanceof Number;
		if (objectIsString || objectIsNumber) {
			final String objectString = object.toString();
			final Iterator<Object> iterator = values.iterator();
			while (iterator.hasNext()) {
				final Object value = iterator.next();
				if (value instanceof String) {
					// matches needs the whole string to match, so the leading .* turns this into a
					// suffix test. quote makes the value literal, so for example "Hbf" matches
					// "Berlin hbf".
					if (objectString.matches("(?i).*" + Pattern.quote(value.toString()))) {
						returnValue = true;
						break;
					}
				}
			}
		}
		return returnValue;
	}

}
