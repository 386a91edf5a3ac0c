package de.rendavia.mticket.response;

/**
 * Notified by BeaconScanner2 of nearest-beacon changes and when no beacons remain.
 */
public interface ScanListener {
    void onClosestBeaconChanged(Beacon beacon);

    void onBeaconListEmpty();
}
