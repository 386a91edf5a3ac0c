package de.rendavia.mticket.response;

/**
 * Service days of a timetable in resource form. The validity comes from the header: the first and
 * last valid day numbers (read at 40 and 42, as ResourceFile's level fields). Decoding the
 * connections themselves is the offline engine's work, which this build does not contain, so the
 * calculator offers no connections.
 */
public class ServiceDaysCalculator {
    private final ResourceFile data;

    /**
     * mode tells departures (1, 2) from arrivals (3, 4), for server results (1, 3) and relation
     * data (2, 4).
     */
    public ServiceDaysCalculator(ResourceFile data, int mode) {
        this.data = data;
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
        return 0;
    }

    public Connection getDay(int index) {
        return null;
    }

    public int getMaxLevel() {
        return 0;
    }
}
