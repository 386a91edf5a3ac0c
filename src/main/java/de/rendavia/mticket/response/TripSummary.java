/*
 * Holds a connection whose values come only from the constructor and setters. getSectionCount is
 * 1, and most per-section getters return their stored field whatever index they get. One int
 * carries both the delay and a "no real-time data" mark, and getDelayMinutes, getStatusCode and
 * getTimeCode read it in different ways. Info rows use one-based indexes, walked by getNextIndex.
 * The alias block near the end serves the same values under the getter names other screens read.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

/**
 * Connection consisting of a single section.
 */
public class TripSummary extends Connection {
    /**
     * Integer.MIN_VALUE marks that no real-time delay is known; any other value, negatives
     * included, is a delay in minutes.
     */
    private int delayMinutes = Integer.MIN_VALUE;
    private String tariffZone = null;
    private String fareName = null;
    /**
     * Returned by getTrackIndex for every index; it starts at -1.
     */
    private int trackIndex = -1;
    private boolean highlighted = false;
    private boolean enabled = true;
    private boolean mapAvailable = false;

    private String originName;
    private String destinationName;

    private int departureTime;
    private int arrivalTime;
    private String timeCode;
    private String departurePlatform;
    private int changeCount;
    private String arrivalPlatform;
    private String productName;
    private String lineName;
    private String[] intermediateStops;
    private String direction;
    private String transportType;
    private String extraInfo;
    private String transportLabel;

    private String remark;

    private boolean cancelled;
    private boolean delayApproximate;
    private String line;
    private String fgCol;
    private String bgCol;

    public TripSummary(String originName, String destinationName, String timeCode,
                       String departurePlatform, int sectionIndex, int changeCount, String arrivalPlatform, int delayMinutes,
                       String productName,
                       String lineName,
                       String[] intermediateStops, String direction, String transportType,
                       String tariffZone,
                       int departureTime, int arrivalTime,
                       String extraInfo,
                       String remark,
                       String fareName,
                       boolean cancelled) {
        this.originName = originName;
        this.destinationName = destinationName;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.timeCode = timeCode;
        this.departurePlatform = departurePlatform;
        // The sectionIndex argument is stored in the inherited days field.
        this.days = sectionIndex;
        this.changeCount = changeCount;
        this.arrivalPlatform = arrivalPlatform;
        this.delayMinutes = delayMinutes;
        this.productName = productName;
        this.lineName = lineName;
        this.intermediateStops = intermediateStops;
        this.direction = direction;
        this.transportType = transportType;
        this.tariffZone = tariffZone;
        this.extraInfo = extraInfo;
        this.remark = remark;
        this.fareName = fareName;
        this.cancelled = cancelled;
    }

    @Override
    public String getFareName() {
        return fareName;
    }

    @Override
    public String getLineName() {
        return lineName;
    }

    @Override
    public int getChangeCount(int index) {
        return changeCount;
    }

    /**
     * Always 2, so a JourneyDetailScreen header for this connection uses DET_UEBERG.
     */
    @Override
    public int getDetailCount(int index) {
        return 2;
    }

    @Override
    public String getTerminusName(int index) {
        return getDestinationName(0);
    }

    @Override
    public String getDirection(int index) {
        return direction;
    }

    /**
     * Falls back to the superclass value for the same index when no transport type was given.
     */
    @Override
    public String getTransportType(int index) {
        return transportType == null ? super.getTransportType(index) : transportType;
    }

    @Override
    public int getIntermediateCount(int index) {
        return intermediateStops == null ? 0 : intermediateStops.length;
    }

    /**
     * The section is ignored; index must be below getIntermediateCount, and with no stops array
     * any call throws.
     */
    @Override
    public String getIntermediateStop(int section, int index) {
        return intermediateStops[index];
    }

    @Override
    public String getDeparturePlatform(int index) {
        return departurePlatform;
    }

    @Override
    public String getOriginName(int index) {
        return originName;
    }

    @Override
    public int getDepartureTime(int index) {
        return departureTime;
    }

    @Override
    public String getDestinationName(int index) {
        return destinationName;
    }

    @Override
    public int getArrivalTime(int index) {
        return arrivalTime;
    }

    /**
     * timeCode is a String, so this calls the inherited getDepartureText(String), not the int
     * alias below that returns the origin name; the arrival text works the same way.
     */
    @Override
    public String getDepartureTimeText(int index) {
        return getDepartureText(timeCode);
    }

    @Override
    public String getArrivalTimeText(int index) {
        return getArrivalText(timeCode);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    /** The map counts the sections it draws under this name. */
    @Override
    public int getSegmentCount() {
        return getSectionCount();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The mark gives -1, negative delays are clamped to 0, and others pass through: -3 gives 0 and
     * 4 gives 4.
     */
    @Override
    public int getDelayMinutes() {
        return delayMinutes == Integer.MIN_VALUE ? -1 : Math.max(0, delayMinutes);
    }

    @Override
    public String getProductName() {
        return productName;
    }

    /**
     * The checks run in order: cancelled gives -2 over any delay, a positive delay gives 5, the
     * mark gives -3, another negative gives -4, and exactly 0 gives 0. The mark must be tested
     * before the negative case, because Integer.MIN_VALUE is itself negative.
     */
    @Override
    public int getStatusCode() {
        return cancelled ? -2 : delayMinutes > 0 ? 5 : delayMinutes == Integer.MIN_VALUE ? -3 : delayMinutes < 0 ? -4 : 0;
    }

    @Override
    public String getArrivalPlatform(int index, boolean option) {
        return arrivalPlatform;
    }

    @Override
    public int getChangeTotal() {
        return 0;
    }

    /**
     * Info rows are numbered from 1: with two rows, 0 gives 1, 1 gives 2 and 2 wraps to 0; with no
     * rows the result is 0.
     */
    @Override
    public int getNextIndex(int index) {
        return infoRows != null && infoRows.size() != 0 && index != infoRows.size() ? index + 1 : 0;
    }

    private Vector infoRows;
    private Vector attributes;

    public void addInfoRow(String[] row) {
        if (infoRows == null) {
            infoRows = new Vector();
        }
        infoRows.addElement(row);
    }

    /**
     * One-based, so index 1 reads the first row; each row array needs at least three strings for
     * getInfoExtra to work.
     */
    @Override
    public String getInfoLabel(int index) {
        return ((String[]) infoRows.elementAt(index - 1))[0];
    }

    @Override
    public String getInfoTitle(int index) {
        return this.getInfoLabel(index);
    }

    @Override
    public String getInfoValue(int index) {
        return ((String[]) infoRows.elementAt(index - 1))[1];
    }

    @Override
    public String getInfoExtra(int index) {
        return ((String[]) infoRows.elementAt(index - 1))[2];
    }

    /**
     * Returns null until addAttribute has run; after that it returns a new outer array of {name,
     * value} pairs in the order they were added, sharing the pair arrays themselves.
     */
    @Override
    public String[][] getAttributes(int index) {
        String[][] result;
        if (attributes == null) {
            result = (String[][]) null;
        } else {
            result = new String[attributes.size()][];
            attributes.copyInto(result);
        }

        return result;
    }

    public void addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new Vector();
        }

        attributes.addElement(new String[]{name, value});
    }

    @Override
    public String getTariffZone(int index) {
        return tariffZone;
    }

    @Override
    public String getRemark(int index) {
        return remark;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Entries have the form "name - time". An entry that starts with stopName is overwritten in
     * place, and this also changes an array handed to the constructor. Otherwise the array is
     * replaced by one a slot longer, with the new entry at the end. With ["A - 10:02"], ("A",
     * "10:05") rewrites that entry and ("B", "10:10") appends one. Matching is by prefix, so a
     * name that begins an earlier entry also matches it.
     */
    public void putIntermediateStop(String stopName, String arrivalTime) {
        String[] arr;
        int i;
        if (intermediateStops == null) {
            intermediateStops = new String[0];
        }

        for (i = 0; i < intermediateStops.length; ++i) {
            if (intermediateStops[i].startsWith(stopName)) {
                intermediateStops[i] = stopName + " - " + arrivalTime;
                return;
            }
        }

        arr = new String[intermediateStops.length + 1];

        for (i = 0; i < intermediateStops.length; ++i) {
            arr[i] = intermediateStops[i];
        }

        arr[intermediateStops.length] = stopName + " - " + arrivalTime;
        intermediateStops = arr;
    }

    /**
     * Expands hexMask into a bit string with four bits per hex digit. It keeps as many leading
     * bits as the arrival date's getDosDate minus the departure date's getDosDate, plus one. For
     * "A3" the bits are "10100011", and a difference of 2 keeps "101". hexMask must be non-null
     * and hold only hex digits.
     */
    @Override
    public String getPlatformSpan() {
        char[] bits = new char[hexMask.length() * 4];

        // expand each hex digit into four binary characters
        for (int i = 0; i < hexMask.length(); ++i) {
            String binary = Integer.toBinaryString(Integer.parseInt(String.valueOf(hexMask.charAt(i)), 16));

            // Left-pads each digit's bits, so digit 3 gives "0011" rather than "11".
            while (binary.length() < 4) {
                binary = "0" + binary;
            }

            for (int j = 3; j >= 0; --j) {
                bits[i * 4 + j] = binary.charAt(j);
            }
        }

        return (new String(bits)).substring(0, DateTimeUtil.parseIso8601(
                this.getStopName(true)).getDosDate() -
                DateTimeUtil.parseIso8601(this.getStopName(false)).getDosDate() + 1);
    }

    /**
     * true gives the arrival date string and false the departure date string.
     */
    @Override
    public String getStopName(boolean getMax) {
        return getMax ? arrivalStop.toDateString() : departureStop.toDateString();
    }

    @Override
    public int getTrackIndex(int index) {
        return trackIndex;
    }

    /**
     * Reads getChangeCount(0) as hhmm, adds the delay in minutes and converts back: 1458 with a
     * delay of 5 is 898 + 5 = 903 minutes, which gives 1503. There is no wrap at midnight, so 2355
     * plus 10 gives 2405. When no delay is known the result is -1.
     */
    @Override
    public int getTimeCode(int index, boolean option) {
        int result;
        if (delayMinutes == Integer.MIN_VALUE) {
            result = -1;
        } else {
            int minutes = this.getChangeCount(0) / 100 * 60 + this.getChangeCount(0) % 100 + delayMinutes;
            result = minutes / 60 * 100 + minutes % 60;
        }

        return result;
    }

    /**
     * The index is ignored; one label serves every index.
     */
    public void setTransportLabel(String label, int index) {
        transportLabel = label;
    }

    @Override
    public String getTransportLabel(int index) {
        return transportLabel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMapAvailable(boolean mapAvailable) {
        this.mapAvailable = mapAvailable;
    }

    public void setDelayApproximate(boolean delayApproximate) {
        this.delayApproximate = delayApproximate;
    }

    /**
     * The line label and its foreground and background colours, as the server sends them.
     */
    public void setLine(String line) {
        this.line = line;
    }

    public void setFgCol(String fgCol) {
        this.fgCol = fgCol;
    }

    public void setBgCol(String bgCol) {
        this.bgCol = bgCol;
    }

    /**
     * False until setMapAvailable(true) is called, whatever the index.
     */
    @Override
    public boolean hasMap(int index) {
        return mapAvailable;
    }

    @Override
    public int getOccupancy(int index) {
        return 0;
    }

    // The same values under the names the board, train search and train stops screens read: the
    // train name is the time code, the scheduled hhmm is the change count, the direction station
    // ids are the departure and arrival times, the days of service are the line name.
    @Override public String getTimeText(int index) { return getDepartureTimeText(index); }
    @Override public String getTitle(int index) { return getDepartureTimeText(index); }
    @Override public String getStationName(int index) { return getDepartureTimeText(index); }
    @Override public String getTrainText(int index) { return getDepartureTimeText(index); }
    @Override public int getHhmm(int index) { return getChangeCount(index); }
    @Override public int getDepartTime(int index) { return getChangeCount(index); }
    @Override public int getTime(int index) { return getChangeCount(index); }
    @Override public int getDepartureCode(int index) { return getChangeCount(index); }
    @Override public int getDelay(int index, boolean option) { return getTimeCode(index, option); }
    /**
     * True whenever the status is not -3. Cancellation is checked first, so a cancelled trip with
     * no known delay still counts as having real-time data.
     */
    @Override public boolean hasRealtimeData() { return getStatusCode() != -3; }
    @Override public int getStatus() { return getStatusCode(); }
    @Override public int getCancelState() { return getStatusCode(); }
    @Override public String getStartName(int index) { return getOriginName(index); }
    @Override public String getDepartureText(int index) { return getOriginName(index); }
    @Override public String getTargetName(int index) { return getDestinationName(index); }
    @Override public String getDepartureName(int index) { return getDestinationName(index); }
    @Override public String getArrivalText(int index) { return getDestinationName(index); }
    @Override public String getPlannedPlatform(int index) { return getDeparturePlatform(index); }
    @Override public String getRealtimePlatform(int index, boolean option) { return getArrivalPlatform(index, option); }
    @Override public String getNote() { return getProductName(); }
    @Override public String getOperator(int index) { return getRemark(index); }
    @Override public String getOperatorName(int index) { return getRemark(index); }
    @Override public String getSummary() { return getLineName(); }
    @Override public String getRunsText() { return getLineName(); }
    @Override public String getTrainId(int index) { return getTransportLabel(index); }
    @Override public int getStopEvaId(int index) { return getDepartureTime(index); }
    @Override public int getStopSeq(int index) { return getArrivalTime(index); }

    private String ticketText;
    private String ticketCode;

    public void setTicketText(String ticketText) {
        this.ticketText = ticketText;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    private String ticketId;

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    private String hexMask;
    private DateTimeUtil arrivalStop;
    private DateTimeUtil departureStop;
}
