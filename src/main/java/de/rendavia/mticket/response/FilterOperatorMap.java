/*
 * Maps two-letter filter operator codes to raw Class objects, and the constructor fills all of
 * them. A lookup through the inherited HashMap returns null for any code not put here, and a later
 * put with the same code would replace the earlier entry.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;

/**
 * Maps filter operator names to the classes implementing the operations.
 */
final class FilterOperatorMap extends HashMap<String, Class> {
    FilterOperatorMap() {
        put("eq", LooseValueMatcher.class);

        put("ne", NegatedPredicate.class);

        put("gt", GreaterThanFilter.class);

        put("ge", ValueRangeFilter.class);

        put("lt", LessThanMatcher.class);

        put("le", AnyValueAtLeastMatcher.class);

        put("co", ContainsPatternFilter.class);

        put("nc", InvertedFilter.class);

        put("sw", CaseInsensitivePrefixFilter.class);

        put("ew", PatternFilter.class);

        put("ex", MapKeyPresenceCheck.class);

        put("nx", MapKeyAbsenceCheck.class);
    }
}
