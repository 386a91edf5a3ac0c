/*
 * Parses one Bluetooth LE scan result into a beacon sighting. The constructor checks the
 * manufacturer-specific data for company identifier 76 and slices out a 16-byte UUID, a 2-byte
 * major and minor, and a calibrated transmit power byte. It then derives a distance estimate from
 * that power and the received signal strength. Each sighting is stamped with its creation time,
 * which the scanner's timeout task uses to expire it. Equality and hashing use only address, UUID,
 * major and minor, so two sightings of the same device compare equal whatever their time or
 * distance.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("InlinedApi")
public class Beacon implements Cloneable {
    protected static final String TAG = Beacon.class.getSimpleName();

    private ScanResult scanResult;
    private final long timestamp;
    private final String address;
    private final byte[] uuid;
    private final byte[] major;
    private final byte[] minor;
    private final byte txPower;
    /**
     * Starts at -1, but the constructor either overwrites it or throws.
     */
    private double distance = -1;

    @SuppressLint("NewApi")
    public Beacon(ScanResult result) {
        super();
        // Every check in the constructor throws IllegalArgumentException, so a constructed Beacon
        // always has all fields filled.
        if (result == null) throw new IllegalArgumentException("result is null");
        scanResult = result;
        timestamp = System.currentTimeMillis();
        address = result.getDevice().getAddress();

        // Null when the record has no entry for this company identifier, which is rejected just
        // below.
        byte[] manufactData = result.getScanRecord().getManufacturerSpecificData(76);

        if (manufactData == null) {
            throw new IllegalArgumentException("manufactData is null");
        }
        // Expected layout of the 23 bytes: type 2, length 21 covering the remaining bytes, UUID at
        // 2 to 17, major at 18 to 19, minor at 20 to 21 and power at 22.
        if (manufactData.length != 23) {
            throw new IllegalArgumentException("manufactData doesn't match Apples length");
        }
        if (manufactData[0] != 2) {
            throw new IllegalArgumentException("data type of manufactData is wrong, not a beacon");
        }
        if (manufactData[1] != 21) {
            throw new IllegalArgumentException("data length is manufactData wrong, not a beacon");
        }

        //extract information out of manufactData byte array
        byte[] uuidTmp = new byte[16];
        byte[] majorTmp = new byte[2];
        byte[] minorTmp = new byte[2];

        System.arraycopy(manufactData, 2, uuidTmp, 0, 16);
        System.arraycopy(manufactData, 18, majorTmp, 0, 2);
        System.arraycopy(manufactData, 20, minorTmp, 0, 2);

        this.uuid = uuidTmp;
        this.major = majorTmp;
        this.minor = minorTmp;
        // The last byte is read as a signed value, so 0xC5 gives -59.
        this.txPower = manufactData[manufactData.length - 1];
        // The received signal strength in dBm, read once. Distance grows tenfold for every 20 dB
        // that rssi falls below txPower, and equal values give 1.
        int rssi = this.scanResult.getRssi();
        // The exponent is computed in floating-point arithmetic. For example, txPower -59 and rssi -79 give
        // 20 / 10 = 2, then 10^2 = 100, then sqrt gives 10.
        this.distance = Math.sqrt(Math.pow(10, (txPower - rssi) / 10.0));
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @SuppressLint("NewApi")
    public String getAddress() {
        return this.address;
    }

    public short getMajor() {
        // Big-endian signed read: bytes 0x01 0x02 give 258, and 0xFF 0xFF give -1 rather than
        // 65535.
        return ByteBuffer.wrap(this.major).getShort();
    }

    public short getMinor() {
        return ByteBuffer.wrap(this.minor).getShort();
    }

    /**
     * The distance to the Beacon
     *
     * @return a distance in meter
     */
    public double getDistance() {
        return this.distance;
    }

    @Override
    public String toString() {
        // Used in log output, for example when the timeout task expires a beacon.
        String d = "device=" + getAddress();
        d += " uuid=" + HexUtils.toHexString(this.uuid);
        d += " major=" + this.getMajor();
        d += " minor=" + this.getMinor();
        d += " txCalibratedPower=" + this.txPower;
        d += " distance= " + this.distance + "m";
        return d;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + Arrays.hashCode(major);
        result = prime * result + Arrays.hashCode(minor);
        result = prime * result + Arrays.hashCode(uuid);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a Beacon.
        if (getClass() != obj.getClass())
            return false;
        Beacon other = (Beacon) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (!Arrays.equals(major, other.major))
            return false;
        if (!Arrays.equals(minor, other.minor))
            return false;
        if (!Arrays.equals(uuid, other.uuid))
            return false;
        return true;
    }

    @Override
    public Object clone() {
        Object result = null;
        try {
            // Shallow copy: the clone shares the same byte arrays and ScanResult. Because Beacon
            // implements Cloneable, CloneNotSupportedException cannot occur here.
            result = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return result;
    }

}
