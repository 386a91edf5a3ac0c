package de.rendavia.mticket.response;

import java.util.Map;

/**
 * Accepts exactly when the key is absent or null, the reverse of MapKeyPresenceCheck.
 */
final class MapKeyAbsenceCheck extends MapKeyPresenceCheck {
    @Override
    protected boolean accept(Map<String, Object>... data) {
        return !super.accept(data);
    }
}
