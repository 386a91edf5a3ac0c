package de.rendavia.mticket.response;

import java.util.Comparator;

final class AscendingItemComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((Journey) arg0, (Journey) arg1);
    }

    public int compareItems(Journey arg0, Journey arg1) {
        // Journeys are ordered by departure, earliest first. Arguments that are not Journey throw
        // ClassCastException.
        return arg0.getDepartureTime().getEpochMinutes() - arg1.getDepartureTime().getEpochMinutes();
    }
}
