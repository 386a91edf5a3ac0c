package de.rendavia.mticket.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an in-app message or flag of the analytics library: a set of conditions on the
 * tracked values. A match shows the message or sets the flag.
 */
class FlagItem {
    /**
     * Lower-case keys and the values they must have.
     */
    final Map<String, Object> conditions = new HashMap<String, Object>();
    boolean flagged;
    boolean shown;

    /**
     * True when every condition is met by one of the given value maps.
     */
    boolean matches(Map<String, Object> first, Map<String, Object> second, Map<String, Object> third) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            if (!contains(first, condition) && !contains(second, condition) && !contains(third, condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(Map<String, Object> values, Map.Entry<String, Object> condition) {
        return values != null && values.containsKey(condition.getKey())
                && String.valueOf(condition.getValue()).equals(String.valueOf(values.get(condition.getKey())));
    }

    void show() {
        shown = true;
    }

    void trigger() {
        flagged = true;
    }
}
