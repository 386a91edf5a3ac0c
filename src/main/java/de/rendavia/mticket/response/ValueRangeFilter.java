/*
 * Matches a value convertible to a double when it is at least one numeric bound, that is not below
 * the smallest; a failed conversion or no numeric bound gives false.
 */
package de.rendavia.mticket.response;

final class ValueRangeFilter extends ValueFilter {
	
	protected boolean matches(Object value) {
		Double val = toDouble(value);
		if (val != null) {
			for (Object bound : values) {
				if (bound instanceof Number && val >= ((Number) bound).doubleValue()) {
					return true;
				}
			}
		}
		return false;
	}
}
