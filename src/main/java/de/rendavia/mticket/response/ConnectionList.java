package de.rendavia.mticket.response;

/**
 * The connections found for one request, from one of three sources: a server result (schedule),
 * the offline engine (provider) or stored relation data (channel). A list from the engine or
 * from relation data is offline; screens may switch the source later with setSchedule.
 */
public class ConnectionList {
    private final JourneyRequest request;
    private final RouteDataProvider provider;
    private ServiceDaysSchedule schedule;
    private ChannelDataHolder channel;
    private boolean offline;
    private boolean cached;
    private boolean pending;
    private boolean providerLoaded;
    private DateTimeUtil startTime;
    private Exception failure;

    public ConnectionList(JourneyRequest request, ServiceDaysSchedule schedule, ChannelDataHolder channel,
                          RouteDataProvider provider) {
        this.request = request;
        this.schedule = schedule;
        this.channel = channel;
        this.provider = provider;
        this.offline = schedule == null && (channel != null || provider != null);
    }

    public JourneyRequest getRequest() {
        return request;
    }

    public JourneyRequest getCurrent() {
        return request;
    }

    public int size() {
        if (schedule != null) {
            return schedule.getDayCount();
        } else if (provider != null) {
            return providerLoaded ? provider.getCount() : 0;
        } else if (channel != null) {
            return channel.getNavigator().getDayCount();
        }
        return 0;
    }

    public int getCount() {
        return size();
    }

    public int getConnectionCount() {
        return size();
    }

    public boolean isEmpty() {
        return isComplete() && size() == 0;
    }

    public Connection get(int index) {
        if (schedule != null) {
            return schedule.getDay(index);
        } else if (provider != null) {
            return provider.getSection(index);
        } else if (channel != null) {
            return channel.getNavigator().getDay(index);
        }
        return null;
    }

    public Connection getConnection(int index) {
        return get(index);
    }

    /**
     * The neighbour of a connection in this list, or null at either end.
     */
    public Connection getAdjacentConnection(Connection connection, boolean earlier) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == connection) {
                int next = earlier ? i - 1 : i + 1;
                return next >= 0 && next < size() ? get(next) : null;
            }
        }
        return null;
    }

    /**
     * The footpath: a connection made of one walking section (type 1), if the list holds one.
     */
    public Connection getWalkLeg() {
        for (int i = 0; i < size(); i++) {
            Connection c = get(i);
            if (c != null && c.getSectionCount() == 1 && c.getSectionType(0) == 1) {
                return c;
            }
        }
        return null;
    }

    /**
     * Index of the first connection that departs at or after the time, or size() if none does.
     */
    public int findIndex(DateTimeUtil time) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Connection c = get(i);
            if (DateTimeUtil.fromDaysAndHhmm(c.getDays(), c.getDepartTime(0)).getEpochMinutes() >= time.getEpochMinutes()) {
                return i;
            }
        }
        return count;
    }

    public int findStartIndex(DateTimeUtil time) {
        return findIndex(time);
    }

    public void setSchedule(ServiceDaysSchedule schedule) {
        this.schedule = schedule;
    }

    public void prepare(ServiceDaysSchedule schedule) {
        setSchedule(schedule);
    }

    /**
     * Relation data take over from a server result.
     */
    public void setSchedule(ChannelDataHolder channel) {
        this.channel = channel;
        this.schedule = null;
    }

    public void setChannelData(ChannelDataHolder channel) {
        this.channel = channel;
    }

    /**
     * Sets the time the list starts at. The offline engine searches from that time.
     */
    public void setStartTime(DateTimeUtil time) {
        startTime = time;
        if (provider != null && schedule == null && time != null) {
            pending = true;
            providerLoaded = provider.loadSection(time);
            pending = false;
            failure = providerLoaded ? null : new Exception(TalnolorTexts.getText("OV_NOFOUND"));
        }
    }

    public void setDate(DateTimeUtil date) {
        setStartTime(date);
    }

    public void setTime(DateTimeUtil time) {
        setStartTime(time);
    }

    public void setFirstDay(DateTimeUtil day) {
        setStartTime(day);
    }

    /**
     * Relation data are made to cover the whole range.
     */
    public void setTimeRange(DateTimeUtil start, DateTimeUtil end) {
        startTime = start;
        if (channel != null && start != null && end != null) {
            failure = channel.refreshWithPair(start, end) ? null : new Exception(TalnolorTexts.getText("OV_NOFOUND"));
        }
    }

    /**
     * Forgets the time window, so the list starts again at its first connection.
     */
    public void clear() {
        startTime = null;
        failure = null;
    }

    /**
     * Offline lists load earlier connections from the engine, or move the relation data one day
     * back. Without more connections the failure tells why.
     */
    public boolean canLoadEarlier() {
        return loadMore(true);
    }

    public boolean canLoadLater() {
        return loadMore(false);
    }

    private boolean loadMore(boolean earlier) {
        boolean loaded = false;
        if (provider != null) {
            if (earlier ? provider.canLoadBefore() : provider.canLoadAfter()) {
                Connection edge = get(earlier ? 0 : size() - 1);
                DateTimeUtil time = DateTimeUtil.fromDaysAndHhmm(edge.getDays(), edge.getDepartTime(0));
                time.setMillis(time.getUtcMillis() + (earlier ? -60000L : 60000L));
                loaded = provider.loadSection(time);
                providerLoaded = providerLoaded || loaded;
            }
        } else if (channel != null && startTime != null) {
            DateTimeUtil day = new DateTimeUtil(startTime);
            day.setMillis(day.getUtcMillis() + (earlier ? -86400000L : 86400000L));
            loaded = channel.refreshWith(day);
            if (loaded) {
                startTime = day;
            }
        }
        failure = loaded ? null : new Exception(TalnolorTexts.getText("OV_NOFOUND"));
        return loaded;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * The server result of a list opened from the cache, else null.
     */
    public ServiceDaysSchedule getCached() {
        return cached ? schedule : null;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isLoading() {
        return pending;
    }

    public boolean isPaging() {
        return pending;
    }

    /**
     * A result is there: a server result, relation data or connections from the engine.
     */
    public boolean isComplete() {
        return schedule != null || channel != null || providerLoaded;
    }

    public Exception getFailure() {
        return failure;
    }

    /**
     * Day number of the timetable data behind the list: the creation day (revision) of its result
     * or relation data, else the day the list starts at.
     */
    public int getDosDays() {
        ResourceFile data = schedule != null ? schedule.details : channel != null ? channel.parser : null;
        if (data != null) {
            return data.getRevision();
        }
        return (startTime != null ? startTime : new DateTimeUtil()).getDosDate();
    }

    public ResourceFile getResource() {
        return schedule == null ? null : schedule.details;
    }

    public ResourceFile getResultInfo() {
        return getResource();
    }

    public ResourceFile getRequestContext() {
        return getResource();
    }

    /**
     * The relation data behind an offline list.
     */
    public ResourceFile getOfflineData() {
        return channel == null ? null : channel.parser;
    }

    public ResourceFile getOfflineInfo() {
        return getOfflineData();
    }

    /**
     * Only a server result is current; offline data date from their download.
     */
    public boolean isUpToDate() {
        return !offline;
    }

    /**
     * The time the server computed the result at.
     */
    public DateTimeUtil getPlanTime() {
        return schedule == null ? null : schedule.getCalcTime();
    }

    /**
     * The list carries no product filter of its own, so a train search from it uses all products.
     */
    public LocationItem getFirstProduct() {
        return null;
    }

    public LocationItem getSecondProduct() {
        return null;
    }

    public boolean isSpecial() {
        return false;
    }
}
