/*
 * Receives BLE scan callbacks for BeaconScanManager. Each single result is wrapped in a Beacon and
 * added to the owner's beaconMonitor; batch results are only logged, and failures are logged with
 * their error code.
 */
package de.rendavia.mticket.response;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

class ScanResultCallback extends ScanCallback {
    private final BeaconScanManager owner;

    ScanResultCallback(final BeaconScanManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        AppLogger.info(BeaconScanManager.TAG, "onBatchScanResults");
        for (final ScanResult scanResult : results) {
            AppLogger.verbose(BeaconScanManager.TAG, scanResult.toString());
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        AppLogger.warn(BeaconScanManager.TAG, "onScanFailed errorCode=" + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null) {
            try {
                // An IllegalArgumentException while building or adding the Beacon is logged and
                // that result is dropped; later results are still handled.
                final Beacon beacon = new Beacon(result);
                owner.beaconMonitor.addBeacon(beacon);
            } catch (IllegalArgumentException e) {
                AppLogger.warn(BeaconScanManager.TAG, e.getClass().getSimpleName() + " in onScanResult() " + e.getMessage());
            }
        }
    }
}
