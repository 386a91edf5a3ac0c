/*
 * A ValueFilter whose accept returns false for any data passed.
 */
package de.rendavia.mticket.response;

import java.util.Map;

class NoFilterStrategy extends ValueFilter {
    @Override
    protected boolean accept(Map<String, Object>... data) {
        return false;
    }
}
