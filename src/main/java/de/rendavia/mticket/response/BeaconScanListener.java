package de.rendavia.mticket.response;

/**
 * Callbacks fired when the nearest beacon changes or when no beacons remain.
 */
public interface BeaconScanListener {

    public void onNearestBeaconChanged(Beacon currentClosestBeacon);

    public void onNoBeacons();
}
