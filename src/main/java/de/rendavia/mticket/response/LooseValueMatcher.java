/*
 * Accepts a value if it equals any stored filter value, comparing strings case-insensitively,
 * numbers as doubles, and mixed string/number pairs in either direction; empty values or a null
 * value give false.
 */
package de.rendavia.mticket.response;

class LooseValueMatcher extends ValueFilter {
    LooseValueMatcher() {
    }

    @Override // de.rendavia.mticket.response.ValueFilter
    protected boolean matches(Object value) {
        for (Object filterValue : this.values) {
            if (filterValue instanceof String && value instanceof String) {
                if (filterValue.toString().compareToIgnoreCase(value.toString()) == 0) {
                    return true;
                }
            } else if ((filterValue instanceof Number) && (value instanceof Number)) {
                // Integer 3 and Double 3.0 match here; NaN never matches.
                if (((Number) filterValue).doubleValue() == ((Number) value).doubleValue()) {
                    return true;
                }
            } else if ((filterValue instanceof Number) && (value instanceof String)) {
                if (toDouble(value) != null && ((Number) filterValue).doubleValue() == toDouble(value).doubleValue()) {
                    return true;
                }
            } else if ((filterValue instanceof String) && (value instanceof Number) && filterValue.toString().compareToIgnoreCase(value.toString()) == 0) {
                return true;
            }
        }
        return false;
    }
}
