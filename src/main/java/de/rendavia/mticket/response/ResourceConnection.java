package de.rendavia.mticket.response;

import java.util.Arrays;

/**
 * One connection of a timetable reply or relation data, read from its record in the ResourceFile
 * (see ServiceDaysCalculator for the layout). Its times are hhmm from the connection's day, past
 * 2400 on the next day; a missing text reads "---".
 */
public class ResourceConnection extends Connection {
    /**
     * Bytes of one section record.
     */
    static final int SECTION_SIZE = 42;

    private final ResourceFile data;
    private final int sections;
    private final int sectionCount;
    private final int changes;
    private final int[] firstStops;
    private final int[] lastStops;

    /**
     * Reads the connection whose record starts at offset: its day, changes and section count,
     * followed by its sections.
     */
    ResourceConnection(ResourceFile data, int offset) {
        this.data = data;
        days = data.readUnsignedShort(offset);
        changes = data.readUnsignedShort(offset + 2);
        sectionCount = data.readUnsignedShort(offset + 4);
        sections = offset + 6;
        firstStops = new int[sectionCount];
        lastStops = new int[sectionCount];
        Arrays.fill(firstStops, -1);
        Arrays.fill(lastStops, -1);
    }

    /**
     * Bytes of the record, to the next connection's.
     */
    int getRecordSize() {
        return 6 + sectionCount * SECTION_SIZE;
    }

    private int number(int section, int field) {
        return data.readUnsignedShort(sections + section * SECTION_SIZE + field);
    }

    private int id(int section, int field) {
        return data.readInt(sections + section * SECTION_SIZE + field);
    }

    private String text(int section, int field) {
        return data.getStringAt(number(section, field));
    }

    private static int toMinutes(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    @Override
    public int getItemCount() { return sectionCount; }

    /**
     * 2 a train, 1 a walk.
     */
    @Override
    public int getSectionType(int section) { return number(section, 0); }
    @Override
    public int getStopType(int section) { return getSectionType(section); }

    @Override
    public int getDepartureTime(int section) { return number(section, 2); }
    @Override
    public int getArrivalTime(int section) { return number(section, 4); }
    @Override
    public int getDepartTime(int section) { return getDepartureTime(section); }
    @Override
    public int getArriveTime(int section) { return getArrivalTime(section); }
    @Override
    public int getStartTime(int section) { return getDepartureTime(section); }
    @Override
    public int getEndTime(int section) { return getArrivalTime(section); }
    @Override
    public int getDepartureCode(int section) { return getDepartureTime(section); }
    @Override
    public int getArrivalCode(int section) { return getArrivalTime(section); }

    @Override
    public String getDepartureStationName(int section) { return text(section, 6); }
    @Override
    public String getArrivalStationName(int section) { return text(section, 8); }
    @Override
    public String getDepartName(int section) { return getDepartureStationName(section); }
    @Override
    public String getArriveName(int section) { return getArrivalStationName(section); }

    @Override
    public int getDepartureStationNumber(int section) { return id(section, 10); }
    @Override
    public int getArrivalStationNumber(int section) { return id(section, 14); }
    @Override
    public int getDepartStationId(int section) { return getDepartureStationNumber(section); }
    @Override
    public int getArriveStationId(int section) { return getArrivalStationNumber(section); }
    @Override
    public int getStopEvaId(int section) { return getDepartureStationNumber(section); }
    @Override
    public String getDepartureStationId(int section) { return String.valueOf(getDepartureStationNumber(section)); }
    @Override
    public String getArrivalStationId(int section) { return String.valueOf(getArrivalStationNumber(section)); }

    @Override
    public String getDeparturePlatform(int section) { return text(section, 18); }
    @Override
    public String getArrivalPlatform(int section) { return text(section, 20); }
    @Override
    public String getArrivalPlatform(int section, boolean option) { return getArrivalPlatform(section); }

    /**
     * The departure platform, or null without one, as the overview's product bar shows it.
     */
    @Override
    public String getPlatformName(int section) {
        String platform = getDeparturePlatform(section);
        return platform.equals("---") ? null : platform;
    }

    /**
     * The line name: "ICE 600", "Bus 42".
     */
    @Override
    public String getSectionName(int section) { return text(section, 22); }
    @Override
    public String getStationName(int section) { return getSectionName(section); }
    @Override
    public String getTrainText(int section) { return getSectionName(section); }
    @Override
    public String getTrainName(int section) { return getSectionName(section); }
    @Override
    public String getSectionTitle(int section) { return getSectionName(section); }

    /**
     * The line's last station.
     */
    @Override
    public String getDirection(int section) { return text(section, 24); }
    @Override
    public String getDepartureName(int section) { return getDirection(section); }
    @Override
    public String getTerminusName(int section) { return getDirection(section); }

    @Override
    public int[] getDepartureCoordinates(int section) { return new int[]{id(section, 26), id(section, 30)}; }
    @Override
    public int[] getArrivalCoordinates(int section) { return new int[]{id(section, 34), id(section, 38)}; }
    @Override
    public int[] getStartCoords(int section) { return getDepartureCoordinates(section); }
    @Override
    public int[] getEndCoords(int section) { return getArrivalCoordinates(section); }
    @Override
    public String getStartName(int section) { return getDepartureStationName(section); }
    @Override
    public String getEndName(int section) { return getArrivalStationName(section); }

    /**
     * The arrival station, at which the train stops screen ends the section's stopovers.
     */
    @Override
    public int getStopSeq(int section) { return getArrivalStationNumber(section); }

    /**
     * The rows of the train's stops that the train stops screen found for the section: the first
     * after its departure station and the last before its arrival station; -1 until found. The
     * route map draws these rows between the section's stations.
     */
    @Override
    public void setCurrentStop(int row, int section) { firstStops[section] = row; }
    @Override
    public void setCachedStop(int row, int section) { lastStops[section] = row; }
    @Override
    public int getFirstStopIndex(int section) { return firstStops[section]; }
    @Override
    public int getLastStopIndex(int section) { return lastStops[section]; }
    @Override
    public int getFirstIndex(int section) { return firstStops[section]; }
    @Override
    public int getLastIndex(int section) { return lastStops[section]; }

    @Override
    public int getChangeCount() { return changes; }
    @Override
    public int getTransferCount() { return changes; }

    /**
     * The ticket shop's sections: the first for the start and departure, the last for the
     * destination.
     */
    @Override
    public int[] getBestIndices() { return new int[]{0, sectionCount - 1}; }

    /**
     * The reply's valid days, a '1' for each from its first to its last.
     */
    @Override
    public String getServiceDays() {
        char[] serviceDays = new char[data.getLevelIndex() - data.getLevelCount() + 1];
        Arrays.fill(serviceDays, '1');
        return new String(serviceDays);
    }

    /**
     * The reply's first valid day (or its last), yyyy-MM-dd.
     */
    @Override
    public String getValidityDate(boolean first) {
        return DateTimeUtil.fromDosDays(first ? data.getLevelCount() : data.getLevelIndex()).toDateString();
    }

    /**
     * The days of service: the reply's valid days.
     */
    @Override
    public String getDescription() { return getValidityDate(true) + " - " + getValidityDate(false); }

    /**
     * What a push subscription of the connection is found by: its day and each section's
     * departure and line.
     */
    @Override
    public String getSubscriptionKey(int variant) {
        String key = String.valueOf(days);
        for (int section = 0; section < sectionCount; section++) {
            key += "$" + getDepartureTime(section) + "$" + getSectionName(section);
        }
        return key;
    }

    /**
     * What the price server finds the connection by, checksum_day: the checksum names each train's
     * departure station, line and arrival station, "8000104.RE 4102.8000101-8000101.ICE 600.8000108".
     */
    @Override
    public String getRouteKey() {
        String checksum = "";
        for (int section = 0; section < sectionCount; section++) {
            if (getSectionType(section) == 2) {
                checksum += (checksum.isEmpty() ? "" : "-") + getDepartureStationNumber(section) + "."
                        + getSectionName(section) + "." + getArrivalStationNumber(section);
            }
        }
        return checksum + "_" + days;
    }

    /**
     * From the first departure to the last arrival, hhmm.
     */
    @Override
    public int getDuration() {
        int minutes = toMinutes(getArrivalTime(sectionCount - 1)) - toMinutes(getDepartureTime(0));
        return minutes / 60 * 100 + minutes % 60;
    }

    /**
     * Minutes.
     */
    @Override
    public int getSectionDuration(int section) {
        return toMinutes(getArrivalTime(section)) - toMinutes(getDepartureTime(section));
    }

    /**
     * A walk has one path segment, from the platform it starts at to the one it ends at.
     */
    @Override
    public int getPathCount(int section) { return getSectionType(section) == 1 ? 1 : 0; }
    @Override
    public int getPathSegmentCount(int section) { return getPathCount(section); }
    @Override
    public int getDetailCount(int section) { return getPathCount(section); }

    @Override
    public String getPathText(int section, int index) {
        return place(getDepartureStationName(section), getDeparturePlatform(section)) + " \u2192 "
                + place(getArrivalStationName(section), getArrivalPlatform(section));
    }

    private static String place(String station, String platform) {
        return platform.equals("---") ? station : station + ", " + TalnolorTexts.getText("PLATF") + " " + platform;
    }

    @Override
    public String getPathIcon(int section, int index) { return "STATION"; }
}
