package de.rendavia.mticket.response;

import java.util.Comparator;

final class DescendingItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((Journey) o1, (Journey) o2);
    }

    // switched params to get descending list
    public int compareItems(Journey journey1, Journey journey2) {
        // This uses the same key as the ascending order with the operands swapped, so the latest
        // departure comes first.
        return journey2.getDepartureTime().getEpochMinutes() - journey1.getDepartureTime().getEpochMinutes();
    }
}
