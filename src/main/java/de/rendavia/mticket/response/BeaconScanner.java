/*
 * Keeps the latest sighting of each beacon by device address, works out the closest one after
 * every new sighting, and tells a listener when it changes. A timer task expires sightings older
 * than five seconds and reports when none remain. It is started on a sighting when none is running
 * and stops once the map empties. The caller's thread and the timer thread both read and write the
 * concurrent map and the volatile fields.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconScanner {

    protected static final String TAG = BeaconScanner.class.getSimpleName();

    final ConcurrentHashMap<String, Beacon> beacons = new ConcurrentHashMap<String, Beacon>();
    private final BeaconDistanceComparator comparator = new BeaconDistanceComparator();
    volatile Beacon currentBeacon;
    volatile boolean timerRunning = false;
    BeaconScanListener listener;

    public void addBeacon(Beacon b) {
        // A newer sighting replaces the older one for the same address, so each device appears
        // once.
        this.beacons.put(b.getAddress(), b);
        List<Beacon> beaconList;
        Beacon beaconClosest = null;
        Beacon beaconClosestClone = null;
        if (this.beacons.size() > 0) {
            beaconList = new ArrayList<Beacon>(this.beacons.values());
            // Ascending distance puts the closest first; for example, distances 3.2, 0.8 and 5.0
            // put the 0.8 beacon at index 0.
            Collections.sort(beaconList, comparator);
            beaconClosest = beaconList.get(0);
        }
        // The stored currentBeacon is a clone, not the object held in the map.
        beaconClosestClone = (Beacon) beaconClosest.clone();
        if (this.listener != null) {
            // When currentBeacon is null (first sighting, or after the timeout cleared it), the
            // listener gets the added beacon. Later it is called only when the closest beacon
            // differs by address, UUID, major or minor, not when only its distance changed.
            if (this.currentBeacon == null) {
                this.listener.onNearestBeaconChanged(b);
            } else if (!this.currentBeacon.equals(beaconClosestClone)) {
                this.listener.onNearestBeaconChanged(beaconClosestClone);
            }
        }
        this.currentBeacon = beaconClosestClone;

        // Runs with a 5000 ms delay and period; the task clears timerRunning when it stops, so the
        // next sighting starts a new timer.
        if (!this.timerRunning) {
            this.timerRunning = true;
            Timer t = new Timer();
            t.schedule(new BeaconTimeoutTask(this), 5000, 5000);
        }
    }

    public Beacon getCurrentBeacon() {
        return this.currentBeacon;
    }

    public void setListener(BeaconScanListener listener) {
        this.listener = listener;
    }

}
