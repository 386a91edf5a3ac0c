/*
 * Periodic sweep for a BeaconScanner: drops sightings whose timestamp is more than five seconds
 * old. Once the map is empty, it clears the current beacon, notifies the listener and cancels
 * itself, so the scanner can start a fresh timer. It works directly on the scanner's
 * package-visible fields.
 */
package de.rendavia.mticket.response;

import java.util.TimerTask;

class BeaconTimeoutTask extends TimerTask {
    private String TAG = BeaconTimeoutTask.class.getSimpleName();
    final BeaconScanner hm;

    BeaconTimeoutTask(
            BeaconScanner hm) {
        super();
        this.hm = hm;
    }

    public void run() {
        long now = System.currentTimeMillis();
        for (Beacon b : this.hm.beacons.values()) {
            // Strictly greater than, so a sighting exactly 5000 ms old survives this sweep.
            if (now - b.getTimestamp() > 5000) {
                AppLogger.verbose(TAG, "Removing beacon: " + b);
                Beacon removed = this.hm.beacons.remove(b.getAddress());
                // Beacon.equals ignores the timestamp, so a fresh sighting that replaced b is
                // told apart by identity and put back.
                if (removed != null && removed != b) {
                    this.hm.beacons.putIfAbsent(b.getAddress(), removed);
                }
            }
        }
        if (this.hm.beacons.size() == 0) {
            this.hm.currentBeacon = null;
            if (this.hm.listener != null) {
                this.hm.listener.onNoBeacons();
            }
            this.cancel();
            this.hm.timerRunning = false;
        }
    }
}
