package de.rendavia.mticket.response;

import java.util.Comparator;

final class AscendingItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((Journey) o1, (Journey) o2);
    }

    public int compareItems(Journey journey1, Journey journey2) {
        // Journeys are ordered by departure, earliest first. Arguments that are not Journey throw
        // ClassCastException.
        return journey1.getDepartureTime().getEpochMinutes() - journey2.getDepartureTime().getEpochMinutes();
    }
}
