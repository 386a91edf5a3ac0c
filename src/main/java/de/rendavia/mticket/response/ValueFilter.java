package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.Map;

/**
 * Condition on one key of the event data: the value found under key is tested against the filter
 * values. FilterOperatorMap names the subclass for each operator.
 */
abstract class ValueFilter {
    /** Key looked up in the data maps. */
    String key;
    /** Values the looked-up value is compared with. */
    ArrayList<Object> values = new ArrayList<Object>();

    /**
     * The first map that holds the key gives the value; without one, or with a null value, the
     * filter does not accept.
     */
    protected boolean accept(Map<String, Object>... data) {
        if (data != null) {
            for (Map<String, Object> map : data) {
                if (map != null && map.containsKey(key)) {
                    Object value = map.get(key);
                    return value != null && matches(value);
                }
            }
        }
        return false;
    }

    /** Tests one value; matches nothing here. */
    protected boolean matches(Object value) {
        return false;
    }

    /**
     * A number as double, or text parsed as one; null for anything else or unparseable text.
     */
    protected Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
