package de.rendavia.mticket.response;

import java.util.Comparator;

final class DescendingItemComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((Journey) arg0, (Journey) arg1);
    }

    // switched params to get descending list
    public int compareItems(Journey arg0, Journey arg1) {
        // This uses the same key as the ascending order with the operands swapped, so the latest
        // departure comes first.
        return arg1.getDepartureTime().getEpochMinutes() - arg0.getDepartureTime().getEpochMinutes();
    }
}
