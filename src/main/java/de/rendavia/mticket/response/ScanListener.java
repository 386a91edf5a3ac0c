package de.rendavia.mticket.response;

/**
 * Notified by BeaconScanManager of nearest-beacon changes and when no beacons remain.
 */
public interface ScanListener {
    void onClosestBeaconChanged(Beacon beacon);

    void onBeaconListEmpty();
}
