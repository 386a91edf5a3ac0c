/*
 * Runs one shared Bluetooth LE scan for any number of ScanListeners and passes nearest-beacon
 * updates on to them. The first listener added starts the scan with a manufacturer-data filter and
 * low-power settings. Results arrive in ScanResultCallback, which hands Beacon objects to
 * beaconMonitor. beaconMonitor is given this manager as its listener, and onNearestBeaconChanged
 * and onNoBeacons forward each event to every registered listener. Removing the last listener
 * stops the scan and detaches beaconMonitor. All callers reach the manager through getInstance, so
 * they share the listener set, adapter and scanner fields.
 */
package de.rendavia.mticket.response;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconScanManager implements BeaconScanListener {
    static final String TAG = BeaconScanManager.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BeaconScanManager instance = null;

    final BeaconScanner beaconMonitor = new BeaconScanner();
    /**
     * The copy-on-write set rejects duplicates in add. The forwarding loops iterate over a
     * snapshot, so listeners may be added or removed while an event is being delivered.
     */
    private final CopyOnWriteArraySet<ScanListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Sixteen bytes decoded from the 32-digit hex string. startScan places them after a two-byte
     * prefix in the scan filter.
     */
    private static final byte[] beaconUuidBytes = HexUtils
            .decode("A77A1B6849A74DBF914C760D07FBB87B");
    /** receive scan results */
    @SuppressLint("NewApi")
	private ScanCallback scanCallback = new ScanResultCallback(this);
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;

    private BeaconScanManager() {

    }

    public static BeaconScanManager getInstance() {
        if (instance == null) {
            instance = new BeaconScanManager();
        }
        return instance;
    }

    private static boolean hasBluetoothPermission(final Context context) {
        final PackageManager pm = context.getPackageManager();
        return pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasBluetoothAdminPermission(final Context context) {
        final PackageManager pm = context.getPackageManager();
        return pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the listener was newly added; a null or already registered listener
     * changes nothing and returns false. True does not mean a scan is running. On older SDKs,
     * without both Bluetooth permissions, or with no enabled adapter, the listener is kept but no
     * scan starts.
     */
    public boolean startScan(final Context context, final ScanListener scanListener) {
        boolean result = false;
        if (scanListener != null) {
            result = listeners.add(scanListener);
            // Only the step from zero to one listener starts scanning; later listeners share the
            // running scan.
            if (result && listeners.size() == 1) {
                // first listener added
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppLogger.verbose(TAG, "startScan");
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (hasBluetoothPermission(context)
                            && hasBluetoothAdminPermission(context)
                            && bluetoothAdapter != null
                            && bluetoothAdapter.isEnabled()) {
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();
                        beaconMonitor.setListener(this);
                        final BluetoothLeScanner scanner = leScanner;
                        final List<ScanFilter> scanFilterResults = new ArrayList<>();
                        final ScanFilter.Builder builder = new ScanFilter.Builder();
                        byte[] beaconUuid = beaconUuidBytes;
                        ByteBuffer beaconUuidBuf;
                        final int uuidPrefixLen = 2;
                        // Filter bytes are 0x02, 0x15, then the 16 decoded bytes, 18 in total,
                        // matched against manufacturer data under id 0x4c.
                        beaconUuidBuf = ByteBuffer.allocate(beaconUuid.length + uuidPrefixLen);
                        beaconUuidBuf.put(0, (byte) 0x02);
                        beaconUuidBuf.put(1, (byte) 0x15);
                        for (int i = 0; i < beaconUuid.length; i++) {
                            beaconUuidBuf.put(i + uuidPrefixLen, beaconUuid[i]);
                        }
                        builder.setManufacturerData(0x4c, beaconUuidBuf.array()); // 76
                        final ScanFilter filter = builder.build();
                        scanFilterResults.add(filter);

                        final ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
                        final ScanSettings scanSettings = scanSettingsBuilder.build();
                        scanner.startScan(scanFilterResults, scanSettings, scanCallback);                    }
                }
            } else {
                // A listener that joins late would miss the last nearest-beacon event, so it is
                // sent the current beacon at once if beaconMonitor has one.
                if (result) {
                    if (beaconMonitor.getCurrentBeacon() != null) {
                        scanListener.onClosestBeaconChanged(beaconMonitor.getCurrentBeacon());
                    }
                }
            }
        }
        return result;
    }

    public boolean stopScan(final Context context, final ScanListener scanListener) {
        final boolean result = listeners.remove(scanListener);
        // This is checked even when nothing was removed, so a call with an unknown listener while
        // the set is empty still tries to stop. Example: with A and B registered, stopping A
        // leaves one listener and scanning goes on; stopping B stops it.
        if (listeners.size() == 0) {
            // last listener removed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.verbose(TAG, "stopScan");
                // Stopping needs the same permissions, an enabled adapter and a scanner from an
                // earlier start. If any check fails, stopScan is not called and beaconMonitor
                // keeps this manager as its listener.
                if (hasBluetoothPermission(context)
                        && hasBluetoothAdminPermission(context)
                        && bluetoothAdapter != null
                        && bluetoothAdapter.isEnabled()
                        && leScanner != null) {
                    leScanner.stopScan(scanCallback);
                    beaconMonitor.setListener(null);
                }
            }
        }
        return result;
    }

    @Override
    public void onNearestBeaconChanged(final Beacon nearestBeacon) {
        AppLogger.debug(TAG, "onClosestBeaconChanged " + nearestBeacon);
        for (final ScanListener scanListener : listeners) {
            scanListener.onClosestBeaconChanged(nearestBeacon);
        }
    }

    @Override
    public void onNoBeacons() {
        AppLogger.debug(TAG, "onBeaconListEmpty()");
        for (final ScanListener scanListener : listeners) {
            scanListener.onBeaconListEmpty();
        }
    }

}
