/*
 * Orders result rows: higher getPriority first, then lower progress, meaning an earlier match
 * position. If two rows tie and both are priorityHighest, equal requests compare as equal;
 * otherwise the row with the larger StationRegistry station time comes first. All other ties fall
 * back to case-insensitive title order.
 */
package de.rendavia.mticket.response;

import java.util.Comparator;

class ResultComparator implements Comparator<ListItem> {
    final LocationSearchAdapter adapter;

    ResultComparator(LocationSearchAdapter a) {
        adapter = a;
    }

    @Override
    public int compare(ListItem s1, ListItem s2) {
        return compareItems(s1, s2);
    }

    public int compareItems(ListItem s1, ListItem s2) {
        int result = s2.getPriority() - s1.getPriority();
        if (result == 0) {
            result = s1.progress - s2.progress;
        }
        if (result == 0) {
            if (s1.priorityHighest && s2.priorityHighest) {
                if (s1.request.equals(s2.request)) {
                    result = 0;
                } else {
                    Long t2 = StationRegistry.getStationTime(adapter.context,
                            s2.request.getName());
                    Long t1 = StationRegistry.getStationTime(adapter.context,
                            s1.request.getName());
                    result = t2.compareTo(t1);
                }
            } else {
                result = s1.title.compareToIgnoreCase(s2.title);
            }
        }
        return result;
    }
}
