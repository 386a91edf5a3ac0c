package de.rendavia.mticket.response;

/**
 * Service days of a timetable in resource form. The validity comes from the header: the first and
 * last valid day numbers (read at 40 and 42, as ResourceFile's level fields). The connections
 * follow the header, at the offset that ResourceFile.getSectionOffset reads (0: none), all
 * little-endian, texts as indexes into the string table:
 * <pre>
 * u16 count, then per connection: u16 day, u16 changes, u16 sections, then per section
 * (ResourceConnection.SECTION_SIZE bytes): u16 type (2 train, 1 walk), u16 departure hhmm,
 * u16 arrival hhmm, u16 from name, u16 to name, i32 from id, i32 to id, u16 departure platform,
 * u16 arrival platform, u16 line name, u16 direction, i32 from x, i32 from y, i32 to x, i32 to y
 * </pre>
 * A server result holds the connections found for its request, relation data those of all its
 * valid days, both in time order.
 */
public class ServiceDaysCalculator {
    private final ResourceFile data;
    private final ResourceConnection[] connections;

    /**
     * mode tells departures (1, 2) from arrivals (3, 4), for server results (1, 3) and relation
     * data (2, 4).
     */
    public ServiceDaysCalculator(ResourceFile data, int mode) {
        this.data = data;
        int offset = data.getSectionOffset();
        connections = new ResourceConnection[offset == 0 ? 0 : data.readUnsignedShort(offset)];
        offset += 2;
        for (int i = 0; i < connections.length; i++) {
            connections[i] = new ResourceConnection(data, offset);
            offset += connections[i].getRecordSize();
        }
    }

    public DateTimeUtil getFirstDay() {
        return DateTimeUtil.fromDosDays(data.getLevelCount());
    }

    public DateTimeUtil getLastDay() {
        return DateTimeUtil.fromDosDays(data.getLevelIndex());
    }

    public boolean covers(DateTimeUtil date) {
        int day = date.getDosDate();
        return day >= data.getLevelCount() && day <= data.getLevelIndex();
    }

    public boolean coversRange(DateTimeUtil first, DateTimeUtil last) {
        return covers(first) && covers(last);
    }

    public boolean supportsDate(DateTimeUtil date) {
        return covers(date);
    }

    public int getDayCount() {
        return connections.length;
    }

    public Connection getDay(int index) {
        return connections[index];
    }

    /**
     * As ServiceDaysSchedule counts its connections: 1 with only direct ones, 2 with changes.
     */
    public int getMaxLevel() {
        int maxLevel = 0;
        for (int i = 0; i < connections.length; i++) {
            maxLevel = Math.max(maxLevel, connections[i].getChangeCount() > 0 ? 2 : 1);
        }
        return maxLevel;
    }
}
