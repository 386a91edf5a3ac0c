/*
 * Keeps one shared tracker that gets device positions through Android's LocationManager and hands
 * them to a single LocationTrackerCallback. requestLocation first answers from a stored fix still
 * within maxAge and requiredAccuracy, then from the newest last-known GPS or network location.
 * Otherwise it schedules a timeout and runs LocationRequestTask in the background, which registers
 * this object as listener. onLocationChanged and onStatusChanged then update the stored position
 * and status and deliver onUpdate once accuracy is good enough. They then call stop, which cancels
 * timers, removes updates and calls onStop. After startTracking, these updates also feed a history
 * of at most 50 position strings.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

public class LocationTracker implements LocationListener, IntSelectListener {
    /**
     * The shared instance; getInstance replaces it when called with a different context object.
     */
    private static LocationTracker  instance      = null;

    private static Timer            retryTimer    = null;

    /**
     * Static, so it is shared by whichever instance scheduled it. It holds the pending timeout
     * task and is cancelled by stop or when a new timeout is scheduled.
     */
    private static Timer            timeoutTimer;

    /**
     * Largest accuracy radius, in metres as reported by Location, that counts as good enough. With
     * the default 0 and accuracy starting at Integer.MAX_VALUE, no fix is fresh until a request
     * sets this.
     */
    private int                     requiredAccuracy = 0;

    /**
     * Milliseconds a fix stays usable; 60000 is one minute. requestLocation overwrites it with its
     * fixTimeout.
     */
    private long                    maxAge        = 60000;

    private TalnolorContext        context;

    /**
     * Degrees times 1,000,000, truncated to int, so 52.520008 is stored as 52520008; 0 in both
     * coordinates means no position.
     */
    private int                     latitude;

    private int                     longitude;

    private long                    lastFixTime;

    /**
     * Holds a LocationProvider status constant. LocationRequestTask and onStatusChanged can set
     * OUT_OF_SERVICE; accepted fixes set AVAILABLE.
     */
    int                             fixStatus     = LocationProvider.TEMPORARILY_UNAVAILABLE;

    /**
     * Strings written by recordHistory, oldest first, capped at 50 entries.
     */
    private Vector                  history       = new Vector();

    /**
     * Package-visible so LocationRequestTask can notify it; stop clears it before calling onStop.
     */
    LocationTrackerCallback         callback;

    /**
     * Set by requestLocation before LocationRequestTask is started, and that task calls it without
     * a null check.
     */
    LocationManager locationManager    = null;

    /**
     * True once a GPS fix or an AVAILABLE GPS status arrives. While true, network locations are
     * not reported and network status changes are ignored.
     */
    private boolean                 gpsFixed      = false;

    /**
     * Accuracy radius of the stored fix in metres; Integer.MAX_VALUE means unknown.
     * onLocationChanged never raises it, and only tryCachedLocation resets it.
     */
    private int                     accuracy      = Integer.MAX_VALUE;

    /**
     * Position of the last recorded history entry, used to merge repeats; 0 and 0 means none.
     */
    private int                     previousLongitude = 0;

    private int                     previousLatitude = 0;

    // Recording mode. If true, the location history will be filled as long as space allows
    // (circular buffer).
    private boolean                 recordingEnabled = false;

    /**
     * Time written as the first time pair of each history entry. startTracking sets it before
     * recording is enabled, because formatDate dereferences it.
     */
    private DateTimeUtil fixDate;

    private LocationTracker(TalnolorContext appContextProvider) {
        this.context = appContextProvider;
    }

    /**
     * Contexts are compared by reference. A different one stops the old tracker, which cancels
     * timers, removes updates and sends onStop to any pending callback. A fresh tracker follows,
     * without the old fix or history.
     */
    public static LocationTracker getInstance(TalnolorContext core) {
        if (instance == null) {
            instance = new LocationTracker(core);
        }
        else if (instance.getContext() != core) {
            instance.stop();
            instance = new LocationTracker(core);
        }
        return instance;
    }

    private TalnolorContext getContext() {
        return context;
    }

    /**
     * Picks the newest last-known location across all providers by getTime, ignoring accuracy. It
     * passes that location through onLocationChanged, so the same acceptance rules and callbacks
     * apply as for a live fix.
     */
    public void requestLastKnownLocation() {
        LocationManager loc = (LocationManager) context.getContext().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = loc.getAllProviders();
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = loc.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getTime() > bestLocation.getTime()) {
                bestLocation = l;
            }
        }
        if (bestLocation != null)
        {
            onLocationChanged(bestLocation);
        }

    }

    /**
     * Requests a fix of 1000 metres or better without a callback, so any result is only stored.
     */
    public void requestFix(long timeout, long maxAge) {
        requestLocation(timeout, 1000, maxAge, null);
    }

    /**
     * Stores the requirements and the callback first, because hasFreshFix and tryCachedLocation
     * read them. Example: a call with accuracy 50 and fixTimeout 60000, against a stored fix 20000
     * ms old with accuracy 30, is fresh, so onUpdate fires at once and stop sends onStop.
     */
    public synchronized void requestLocation(long timeout, int accuracy,
                                             long fixTimeout, LocationTrackerCallback callback) {
        this.requiredAccuracy = accuracy;
        this.maxAge = fixTimeout;
        this.callback = callback;
        if (hasFreshFix()) {
            if (callback != null) {
                callback.onUpdate(latitude, longitude, this.accuracy);
                stop();
            }
        }
        else {
            // -1 means no timeout. 0, or any other negative timeout, returns here without asking
            // for updates.
            if (timeout < 1 && timeout != -1) {
                return;
            }
            Object service = context.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (service == null) {
                // 0 is the value of LocationProvider.OUT_OF_SERVICE. onStart(2) marks a missing
                // location service, apart from the disabled providers reported with onStart(1).
                fixStatus = 0;
                if (callback != null) {
                    callback.onStart(2);
                }
            }
            else {
                locationManager = (LocationManager) service;

                // A recent last-known location can satisfy the request without starting updates.
                if (tryCachedLocation()) {
                    return;
                }

                // The timeout is scheduled before registration, which then happens asynchronously
                // in LocationRequestTask.
                if (timeout != -1) {
                    scheduleTimeout(timeout);
                }
                context.getApp().runInBackground(new LocationRequestTask(this));
            }
        }
    }

    /**
     * Returns true if the stored fix is already fresh, or when a last-known location meets maxAge
     * and requiredAccuracy and a callback received it. Otherwise the stored fix is cleared, any
     * recent enough location is kept, and the caller goes on to request live updates.
     */
    private boolean tryCachedLocation() {
        if (hasFreshFix()) {
            return true;
        }
        longitude = 0;
        latitude = 0;
        accuracy = Integer.MAX_VALUE;
        // The old timeout is cancelled here; scheduleTimeout replaces it afterwards if a positive
        // timeout is given.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        lastFixTime = 0;
        fixStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
        Location gpsLoc = locationManager
        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netLoc = locationManager
        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location loc = null;
        // Takes whichever provider has a location, or the newer of both; equal times choose the
        // network location.
        if (gpsLoc != null && netLoc == null) {
            loc = gpsLoc;
        }
        else if (gpsLoc == null && netLoc != null) {
            loc = netLoc;
        }
        else if (gpsLoc != null && netLoc != null) {
            loc = (gpsLoc.getTime() > netLoc.getTime()) ? gpsLoc : netLoc;
        }
        if (loc != null) {
            // Example: with maxAge 60000, a location from 45000 ms ago is used and one from 70000
            // ms ago is discarded.
            long age = System.currentTimeMillis() - loc.getTime();
            if (age < maxAge) {
                longitude = (int) (loc.getLongitude() * 1000000d);
                latitude = (int) (loc.getLatitude() * 1000000d);
                lastFixTime = loc.getTime();
                fixStatus = LocationProvider.AVAILABLE;
                // Without accuracy the value stays Integer.MAX_VALUE, so it never meets the
                // requirement and live updates still start.
                if (loc.hasAccuracy()) {
                    accuracy = (int) loc.getAccuracy();
                }
                recordHistory();
                if (accuracy <= requiredAccuracy && callback != null) {
                    callback.onUpdate(latitude, longitude, accuracy);
                    stop();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a positive timeout in milliseconds schedules anything. A cancelled Timer cannot take
     * new tasks, so each call creates a new Timer running a CallbackTask built from this tracker
     * and 1.
     */
    private void scheduleTimeout(long timeout) {
        if (timeout > 0) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            CallbackTask timerTask = new CallbackTask(context, this, 1);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timerTask, timeout);
        }
    }

    /**
     * Both fields are nulled after cancelling, so later calls skip them.
     */
    private void cancelTimers() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * The callback is cleared before onStop, so a stop triggered from inside onStop does not
     * notify it again.
     */
    public synchronized void stop() {
        cancelTimers();
        if (locationManager != null && instance != null) {
            locationManager.removeUpdates(instance);
        }
        if (callback != null) {
            LocationTrackerCallback temp = callback;
            callback = null;
            temp.onStop();
        }
    }

    /**
     * A fix is fresh when its accuracy is within requiredAccuracy and lastFixTime + maxAge is
     * still in the future. Example: required 1000, accuracy 25 and maxAge 60000 give true for a
     * fix 30000 ms old and false at 61000 ms.
     */
    public boolean hasFreshFix() {
        if (accuracy > requiredAccuracy) {
            return false;
        }
        long now = System.currentTimeMillis();
        return lastFixTime + maxAge > now;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setRequiredAccuracy(int requiredAccuracy) {
        this.requiredAccuracy = requiredAccuracy;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is stored only if it is at least as accurate as the stored one or carries no
        // accuracy. A fix without accuracy replaces the position but keeps the old radius.
        if (location.hasAccuracy() && location.getAccuracy() <= accuracy
        || !location.hasAccuracy()) {
            longitude = (int) (location.getLongitude() * 1000000d);
            latitude = (int) (location.getLatitude() * 1000000d);
            if (location.hasAccuracy()) {
                accuracy = (int) location.getAccuracy();
            }
            lastFixTime = location.getTime();
            fixStatus = LocationProvider.AVAILABLE;
        }
        // After a GPS fix, network locations return here without callback or history, though their
        // coordinates may already have been stored above.
        boolean isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        if (gpsFixed && !isGps) {
            return;
        }
        if (!gpsFixed && isGps) {
            gpsFixed = true;
        }
        // Good enough reports once and stops listening; otherwise onChange reports progress and
        // listening continues.
        if (accuracy <= requiredAccuracy && callback != null) {
            callback.onUpdate(latitude, longitude, accuracy);
            stop();

        }
        else if (callback != null) {
            callback.onChange(latitude, longitude, accuracy);
        }

        // Recording runs even after stop, so the final fix also reaches the history.
        recordHistory();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only a GPS status sets gpsFixed, and only AVAILABLE makes it true; while it is true,
        // statuses from other providers are ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsFixed = status == LocationProvider.AVAILABLE;
        }
        if (gpsFixed && !(LocationManager.GPS_PROVIDER.equals(provider))) {
            return;
        }

        // OUT_OF_SERVICE reports onStart(1), the same code LocationRequestTask uses when no
        // provider is enabled. Any other status besides TEMPORARILY_UNAVAILABLE marks the fix
        // available only when some coordinate is non-zero.
        if (status == LocationProvider.OUT_OF_SERVICE) {
            fixStatus = LocationProvider.OUT_OF_SERVICE;
            if (callback != null) {
                callback.onStart(1);
            }
        }
        else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            fixStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
        }
        else if (latitude != 0 || longitude != 0) {
            fixStatus = LocationProvider.AVAILABLE;
        }
        recordHistory();
    }

    public void setCallback(LocationTrackerCallback callback) {
        this.callback = callback;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    /**
     * Needs both coordinates non-zero. Example: 52520008 and 13404954 with accuracy 25 give
     * "52.520008 13.404954 (25m) " followed by a text chosen by fixStatus.
     */
    public String getLocationText() {
        String location;
        if (longitude != 0 && latitude != 0) {
            location = latitude / 1000000d + " " + longitude / 1000000d + " ";
            if (accuracy > 0) {
                location += "(" + accuracy + "m) ";
            }
            if (fixStatus != LocationProvider.AVAILABLE) {
                location += TalnolorTexts.getText("GPS_LAST");
            }
            else {
                location += TalnolorTexts.getText("GPS_ST_KOORAVAIL");
            }
        }
        else {
            location = TalnolorTexts.getText("LOCATING_UNKNOWN");
        }
        return location;
    }

    public int getFixStatus() {
        return fixStatus;
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Stops the current tracker and drops it, so the next getInstance builds a new one.
     */
    public static void reset() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
    }

    /**
     * Adds an entry only while recording is on and the fix is available. Otherwise it clears the
     * previous position and restarts fixDate, so the next fix begins a new stay.
     */
    private void recordHistory() {
        if (!recordingEnabled) {
            return;
        }
        int longitude = this.longitude;
        int latitude = this.latitude;
        DateTimeUtil now = new DateTimeUtil();
        if (fixStatus == LocationProvider.AVAILABLE) {
            // If we don't have former coordinates, use current coordinates. Under normal
            // circumstances, this will only happen for the first location fix.
            if (previousLongitude == 0 && previousLatitude == 0) {
                previousLongitude = longitude;
                previousLatitude = latitude;
            }

            // Entry layout is longitude#latitude#accuracy, then the clock and yyyyMMdd of fixDate,
            // then those of now. fixDate is read here before it may be updated below.
            String s = longitude + "#" + latitude + "#" + getAccuracy() + "#"
                    + TalnolorTexts.formatClock(fixDate) + "#" + formatDate(fixDate) + "#"
                    + TalnolorTexts.formatClock(now) + "#" + formatDate(now);
            // At 50 entries the oldest is dropped before adding.
            if (history.size() >= 50) {
                history.removeElementAt(0);
            }
            history.addElement(s);

            // don't record Locations twice
            if (Math.abs(longitude - previousLongitude) <= getAccuracy()
                && Math.abs(latitude - previousLatitude) <= getAccuracy()
                && history.size() > 1) {
                // When the move on both axes is within the accuracy value, compared in the stored
                // millionth-degree units, the earlier entry is removed and fixDate kept. Example:
                // 13404954 to 13404970 with accuracy 25 differs by 16 and merges. On the first fix
                // after a reset the difference is 0, so it merges whenever an earlier entry
                // exists.
                history.removeElementAt(history.size() - 2);
            }
            else {
                fixDate = now;
            }
            previousLongitude = longitude;
            previousLatitude = latitude;
        }
        else {
            previousLongitude = 0;
            previousLatitude = 0;
            fixDate = now;
        }
    }

    @Override
    public void onSelect(int aButtonID) {
        // Stops tracking and reports the current position to the previous callback
        if (aButtonID == 1) {
            // The callback is captured first because stop clears the field.
            LocationTrackerCallback prevCallback = callback;
            stop();
            if (prevCallback != null) {
                prevCallback.onProgress(latitude, longitude, accuracy);
            }
        }
    }

    /**
     * fixDate and the previous position are reset before recording is enabled, then an entry is
     * added at once if a fix is available.
     */
    public void startTracking() {
        fixDate = new DateTimeUtil();
        previousLongitude = 0;
        previousLatitude = 0;
        recordingEnabled = true;
        recordHistory();
    }

    /**
     * Returns the same Vector that recordHistory edits, not a copy.
     */
    public Vector getHistory() {
        return history;
    }

    /**
     * Builds yyyyMMdd. Calendar.MONTH is zero-based, hence the +1, and values under 10 get a
     * leading zero, so month index 2 and day 7 give "0307".
     */
    private String formatDate(DateTimeUtil date) {
        StringBuffer builder = new StringBuffer();
        builder.append(date.getField(Calendar.YEAR));
        if (date.getField(Calendar.MONTH) + 1 < 10) {
            builder.append("0");
        }
        builder.append(date.getField(Calendar.MONTH) + 1);
        if (date.getField(Calendar.DAY_OF_MONTH) < 10) {
            builder.append("0");
        }
        builder.append(date.getField(Calendar.DAY_OF_MONTH));
        return builder.toString();
    }

    /**
     * Queries the system service on each call, independent of the stored locationManager and of
     * any running request.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getContext().getSystemService(
            Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public boolean isNetworkEnabled() {
        LocationManager locationManager = (LocationManager) context.getContext().getSystemService(
            Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
