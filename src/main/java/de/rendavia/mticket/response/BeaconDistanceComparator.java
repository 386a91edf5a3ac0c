package de.rendavia.mticket.response;

import java.util.Comparator;

/**
* Compares two beacons by distance.
*/
public class BeaconDistanceComparator implements Comparator {
    /**
     * Compares two beacons by distance. A beacon that is closer to the scanner will be "less" than a
     * beacon farther away.
     */
    public int compare(Object o1, Object o2) {
        return compareByDistance((Beacon) o1, (Beacon) o2);
    }

    public int compareByDistance(Beacon c1, Beacon c2) {
        // Ascending by distance, so the closest beacon sorts first; equal distances give 0.
        return (c1.getDistance() < c2.getDistance()) ? -1 : (c1.getDistance() > c2.getDistance()) ? 1 : 0;
    }
}
