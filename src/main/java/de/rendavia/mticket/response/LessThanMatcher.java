/*
 * A filter that accepts a value when, converted to a double, it is smaller than at least one
 * Number in the inherited values list. A value that does not convert never matches.
 */
package de.rendavia.mticket.response;

import java.util.Iterator;

final class LessThanMatcher extends ValueFilter {
    LessThanMatcher() {
    }

    @Override
    protected boolean matches(Object value) {
        Double searchValue = toDouble(value);
        if (searchValue != null) {
            Iterator<Object> it = this.values.iterator();
            while (it.hasNext()) {
                Object match = it.next();
                // Entries that are not numbers are skipped. For 3 against [2, "x", 5], 2 fails,
                // "x" is skipped and 5 matches.
                if ((match instanceof Number) && searchValue.doubleValue() < ((Number) match).doubleValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
