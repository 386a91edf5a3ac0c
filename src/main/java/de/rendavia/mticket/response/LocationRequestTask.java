/*
 * Registers the shared tracker for continuous GPS and network updates from a background thread.
 * When neither provider reports enabled, it marks the tracker out of service and notifies its
 * callback with onStart(1).
 */
package de.rendavia.mticket.response;

import android.location.LocationManager;
import android.location.LocationProvider;

class LocationRequestTask implements Runnable {

    final LocationTracker tracker;

    LocationRequestTask(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Each provider gets its own try block, so a failure on one still lets the other register.
        // enabled ends true if either provider reports enabled.
        boolean enabled = false;
        try {
            tracker.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, tracker);
            enabled = tracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            tracker.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, tracker);
            enabled = tracker.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || enabled;
        } catch (Exception e) {
        }
        if (!enabled) {
            tracker.fixStatus = LocationProvider.OUT_OF_SERVICE;
            if (tracker.callback != null) {
                tracker.callback.onStart(1);
            }
        }
        return;
    }
}
