/*
 * Answers every query of the connection screens with a fixed default or by handing it on to
 * another query, and keeps per-section data that screens attach later. Many defaults form chains:
 * getSectionCount calls getSegmentCount, which calls getItemCount, and getStartName calls
 * getFirstNote, so a subclass that overrides the end of a chain changes every query above it.
 * Attached data lives in Hashtables keyed by section index that are created on first write. Stops
 * come through applyStops; map sections and their first and last coordinate index come through
 * applySections, applyFirstIndex and applyLastIndex. For a section with no map sections, getItems
 * and getCoordList fall back to its stops.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One connection or departure, whatever its source: Trip (journey server), TripSummary (one
 * section, as on a station board) and TripSectionAdapter (offline engine). Each subclass answers
 * from the data it holds; this base gives the answers of a connection that holds no such data
 * (no sections, counts of 0, -1 for unknown realtime values, null or "---" for missing texts),
 * and keeps what the screens attach to a connection later: stopovers, map sections and the day.
 */
public abstract class Connection {
    /**
     * Day number of the connection (first day of 1980 is 1), the base of all hhmm times.
     */
    protected int days;

    /**
     * Created together with stopCoordinates in applyStops and cleared together in clearStopovers,
     * so stopCoordinates exists whenever this map does.
     */
    private Hashtable<Integer, Vector> stopRows;
    private Hashtable<Integer, Vector> stopCoordinates;
    private Hashtable<Integer, Vector> sectionItems;
    private Hashtable<Integer, Vector> sectionCoordinates;
    /**
     * Each index map is created on its own first write, so a section can have a first index stored
     * without a last one.
     */
    private Hashtable<Integer, Integer> firstIndices;
    private Hashtable<Integer, Integer> lastIndices;

    /**
     * All five day getters return the same field; a subclass sets days and every one of them
     * follows.
     */
    public int getDate() { return days; }
    public int getDays() { return days; }
    public int getDay() { return days; }
    public int getStartDay() { return days; }
    public int getDayNumber() { return days; }

    /**
     * The section count; each subclass counts what it holds: segments, items or its one section.
     */
    public int getSectionCount() { return getSegmentCount(); }
    /**
     * Chain example: a subclass that returns 3 from getItemCount gets 3 from getSegmentCount,
     * getSectionCount, size, getSize and getStopCount, unless it overrides one of these higher up.
     */
    public int getSegmentCount() { return getItemCount(); }
    public int getItemCount() { return 0; }
    public int size() { return getSectionCount(); }
    public int getSize() { return getSectionCount(); }
    public int getStopCount() { return getSectionCount(); }

    /**
     * Trims the name and folds runs of blanks into one, so names from different sources compare.
     */
    public static String normalize(String name) {
        // \s+ also matches tabs and line breaks, so "  Berlin \t Hbf " becomes "Berlin Hbf". A
        // null name gives "", so two null names compare equal.
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    /**
     * A stop's delay text reads "cancel" when the train does not call there.
     */
    public static boolean isCancelledStop(String delayText) {
        // The comparison is exact and case-sensitive, and a null text gives false.
        return "cancel".equals(delayText);
    }

    /**
     * Default for subclasses without a transport type of their own: the line name.
     */
    public String getTransportType(int index) { return getLineName(); }

    /**
     * Departure and arrival texts of a time code; the code is shown as it is.
     */
    protected String getDepartureText(String code) { return code; }
    /**
     * Like getDepartureText(String), it returns the code unchanged, including null.
     */
    protected String getArrivalText(String code) { return code; }
    /**
     * Both int overloads hand on to the time-text getters, which return null here, so the base
     * class has no times.
     */
    public String getDepartureText(int section) { return getDepartureTimeText(section); }
    public String getArrivalText(int section) { return getArrivalTimeText(section); }

    /**
     * A section without a line name is labelled with the connection's title.
     */
    protected String getLabelKey(int section) { return getTitle(); }
    /**
     * A null key from getLabelKey, for example when getTitle returns null, becomes an empty label
     * rather than null.
     */
    protected String formatLabel(String key) { return key == null ? "" : key; }

    /**
     * Stopovers of a section as loaded by the train stops screen: its rows and their coordinates.
     */
    public void applyStops(Vector rows, Vector coordinates, int section) {
        // Both maps are created on the first load of any section, so one null check covers both of
        // them.
        if (stopRows == null) {
            stopRows = new Hashtable<>();
            stopCoordinates = new Hashtable<>();
        }
        // Rows must not be null, because Hashtable takes no null values and would throw
        // NullPointerException. Replacing the rows of a section keeps its earlier coordinates when
        // the new coordinates are null.
        stopRows.put(section, rows);
        if (coordinates != null) {
            stopCoordinates.put(section, coordinates);
        }
    }

    /**
     * Alias of applyStops with the same argument order and the same rules.
     */
    public void setStops(Vector rows, Vector coordinates, int section) { applyStops(rows, coordinates, section); }
    /**
     * Returns null both before any stops are loaded and for a section that has none loaded, so
     * callers cannot tell these two cases apart.
     */
    public Vector getStops(int section) { return stopRows == null ? null : stopRows.get(section); }
    public Vector getStopCoordinates(int section) { return stopCoordinates == null ? null : stopCoordinates.get(section); }
    /**
     * hasStopsLoaded and hasStops are the same test; isStopSection uses it too.
     */
    public boolean hasStopsLoaded(int section) { return getStops(section) != null; }
    public boolean hasStops(int section) { return getStops(section) != null; }

    /**
     * Drops the stops of every section at once. Map sections and indices stay, but sections
     * without map sections then get null from getItems and getCoordList.
     */
    public void clearStopovers() {
        stopRows = null;
        stopCoordinates = null;
    }

    /**
     * Only the stopovers are cleared; days, map sections and first and last indices survive a
     * reset.
     */
    public void reset() { clearStopovers(); }

    /**
     * Map sections of a section: its list items and coordinates, and the part of the coordinates
     * that lies between the stops (first and last index).
     */
    protected void applySections(Vector items, Vector coordinates, int section) {
        // Both maps are created together, and every call writes both, so a section has items
        // exactly when it has coordinates.
        if (sectionItems == null) {
            sectionItems = new Hashtable<>();
            sectionCoordinates = new Hashtable<>();
        }
        sectionItems.put(section, items);
        // Neither items nor coordinates may be null, because Hashtable throws NullPointerException
        // on a null value.
        sectionCoordinates.put(section, coordinates);
    }

    /**
     * The index is boxed into the map, so it is kept per section and survives clearStopovers.
     */
    protected void applyFirstIndex(int index, int section) {
        if (firstIndices == null) {
            firstIndices = new Hashtable<>();
        }
        firstIndices.put(section, index);
    }

    protected void applyLastIndex(int index, int section) {
        if (lastIndices == null) {
            lastIndices = new Hashtable<>();
        }
        lastIndices.put(section, index);
    }

    // A section without map sections of its own is drawn through the stops loaded for it.
    public Vector getItems(int section) { return sectionItems == null || !sectionItems.containsKey(section) ? getStops(section) : sectionItems.get(section); }
    /**
     * It checks its own map instead of sectionItems, and falls back to the stop coordinates, which
     * may be null.
     */
    public Vector getCoordList(int section) { return sectionCoordinates == null || !sectionCoordinates.containsKey(section) ? getStopCoordinates(section) : sectionCoordinates.get(section); }

    /**
     * Without a stored index the whole coordinate list counts.
     */
    public int getFirstIndex(int section) {
        // With no stored index the range starts at 0, the first coordinate.
        return firstIndices != null && firstIndices.containsKey(section) ? firstIndices.get(section) : 0;
    }

    public int getLastIndex(int section) {
        // A stored last index wins even when the coordinate list is missing or shorter.
        if (lastIndices != null && lastIndices.containsKey(section)) {
            return lastIndices.get(section);
        }
        // Example: with 10 coordinates and no stored index the result is 9. With no list at all it
        // is -1, which together with a first index of 0 gives an empty range.
        return getCoordList(section) == null ? -1 : getCoordList(section).size() - 1;
    }

    // Values that the subclasses give from their own data.

    public String getArrivalPlatform(int index, boolean option) { return null; }
    public int getArrivalTime(int index) { return 0; }
    public String getArrivalTimeText(int index) { return null; }
    public String[][] getAttributes(int index) { return null; }
    public int getBoundaryValue(int segmentIndex, boolean isValue) { return 0; }
    /**
     * Hands on through getStartTime to getStartIndex, so it returns whatever a subclass gives as
     * the start index of that section, and 0 by default.
     */
    public int getChangeCount(int index) { return getStartTime(index); }
    public int getChangeTotal() { return 0; }
    /**
     * -1 marks an unknown delay, unlike 0, which would mean on time.
     */
    public int getDelayMinutes() { return -1; }
    /**
     * Falls through to getFirstSymbol, so a subclass that gives symbols also gets departure
     * platforms.
     */
    public String getDeparturePlatform(int index) { return getFirstSymbol(index); }
    public int getDepartureTime(int index) { return 0; }
    public String getDepartureTimeText(int index) { return null; }
    public String getDescription() { return null; }
    /**
     * Chain: getDestinationName calls getEndName, which calls getLastNote, so overriding
     * getLastNote answers all three.
     */
    public String getDestinationName(int index) { return getEndName(index); }
    /**
     * Counts the middle segments of the section unless overridden.
     */
    public int getDetailCount(int index) { return getMiddleSegmentCount(index); }
    public String getDirection(int index) { return null; }
    public int getEndId(int index) { return 0; }
    public int getEndIndexAt(int segmentIndex) { return 0; }
    public String getEndName(int index) { return getLastNote(index); }
    public String getFareName() { return null; }
    public int[] getFirstFlags(int segmentIndex) { return null; }
    public int[] getFirstLegCoords(int index) { return null; }
    public String getFirstLegName(int index) { return null; }
    public String getFirstName(int n) { return null; }
    public String getFirstNote(int segmentIndex) { return null; }
    public String getFirstSymbol(int segmentIndex) { return null; }
    public int getFirstTime(int index) { return 0; }
    public int[] getFlagsAt(int segmentIndex, int sectionIndex) { return null; }
    public String getFourthName(int segmentIndex) { return null; }
    public String getFourthValue(int segmentIndex, int valueIndex) { return null; }
    public int getFourthValueCount(int segmentIndex) { return 0; }
    public String getFromName(int index) { return null; }
    public String getHintOrSummary(int segmentIndex, boolean isFirst) { return null; }
    public String getInfoExtra(int index) { return null; }
    public String getInfoLabel(int index) { return null; }
    public String getInfoTitle(int index) { return null; }
    public String getInfoValue(int index) { return null; }
    public int getIntermediateCount(int index) { return 0; }
    public String getIntermediateStop(int section, int index) { return null; }
    public int[] getLastFlags(int segmentIndex) { return null; }
    public int[] getLastLegCoords(int index) { return null; }
    public String getLastLegName(int index) { return null; }
    public String getLastNote(int segmentIndex) { return null; }
    public int getLastSegmentIndex() { return 0; }
    public int getLastTime(int index) { return 0; }
    public String getLastTitle(int segmentIndex) { return null; }
    public int getLevelCount(int anInt) { return 0; }
    public String getLineName() { return null; }
    public String getLineName(int index) { return null; }
    public int getMaxValue() { return 0; }
    public int getMiddleSegmentCount(int index) { return 0; }
    public int getMinValue() { return 0; }
    public int getNextIndex(int index) { return 0; }
    public int getNextNoticeIndex(int index) { return 0; }
    public String getNote(int segmentIndex, int sectionIndex) { return null; }
    public String getNotice(int index, int internalIndex) { return null; }
    public String getNoticeCategory(int noticeIndex) { return null; }
    public int getNoticeCount(int index) { return 0; }
    public int getNoticeIndex(int value) { return 0; }
    public String getNoticeSubtitle(int noticeIndex) { return null; }
    public String getNoticeText(int noticeIndex) { return null; }
    public String getNullString() { return null; }
    public String getNullStringAt(int n) { return null; }
    public int getOccupancy(int index) { return 0; }
    /**
     * Chain: getOriginName calls getStartName, which calls getFirstNote; getLocationName joins the
     * same chain.
     */
    public String getOriginName(int index) { return getStartName(index); }
    public String getPaddedToName(int index) { return null; }
    public String getPlatformSpan() { return null; }
    public String getProductName() { return null; }
    public String getRemark(int index) { return null; }
    public int getSegmentEnd(int anInt) { return 0; }
    public String getSixthName(int segmentIndex) { return null; }
    public int getStartId(int index) { return 0; }
    public int getStartIndex(int segmentIndex) { return 0; }
    public String getStartName(int index) { return getFirstNote(index); }
    public int getStatusCode() { return 0; }
    public String getStopName(boolean getMax) { return null; }
    public String getTariffZone(int index) { return null; }
    public String getTerminusName(int index) { return null; }
    public String getTextLine(int index) { return null; }
    public int getTextLineCount() { return 0; }
    public int getTimeCode(int index, boolean option) { return 0; }
    public String getTitle() { return null; }
    public int getTotalCount() { return 0; }
    /**
     * Chain: getTrackIndex calls getEndTime, which calls getEndIndexAt, so all three return 0
     * here.
     */
    public int getTrackIndex(int index) { return getEndTime(index); }
    public int getTransferCount(int index) { return 0; }
    public String getTransportLabel(int index) { return null; }
    public int getType(int index) { return 0; }
    public int getWaypointOffset(int n) { return 0; }
    public int getWaypointValue(int segmentIndex, int sectionIndex, boolean realtime, boolean firstSide) { return 0; }
    public boolean hasMap(int index) { return false; }
    public boolean hasMultipleStops() { return false; }
    public boolean isHighlighted() { return false; }
    /**
     * A connection without data of its own is reported as not valid.
     */
    public boolean isValid() { return false; }

    // Values that only connections of other sources hold.

    public Vector getAltCoords(int section) { return null; }
    public int getAltEnd(int section) { return 0; }
    public String getAltName(int section) { return "---"; }
    public int getAltStart(int section) { return 0; }
    public int getAltState() { return 0; }
    public String getAltTargetName(int section) { return "---"; }
    public int getArrivalCode(int section) { return 0; }
    public int[] getArrivalCoordinates(int section) { return null; }
    public String getArrivalPlatform(int section) { return "---"; }
    public String getArrivalStationId(int section) { return null; }
    public String getArrivalStationName(int section) { return null; }
    public int getArrivalStationNumber(int section) { return 0; }
    public String getArriveName(int section) { return null; }
    public int getArriveStationId(int section) { return 0; }
    public int getArriveTime(int section) { return 0; }
    public String getAttribute(int section, int index) { return null; }
    public int getAttributeCount(int section) { return 0; }
    public int getAttributePriority(String text) { return 0; }
    public String getAttributeValue(int section, int index) { return null; }
    public int[] getBestIndices() { return null; }
    public int getCancelState() { return 0; }
    public int getCancelledIndex() { return 0; }
    public int getChangeCount() { return 0; }
    public String getChecksumVersion() { return null; }
    public String getCode(int section) { return "---"; }
    public String getConnectionId() { return null; }
    public int getConnectionType() { return 0; }
    public int[] getCoordinates(int section) { return null; }
    public String getCorrelationId() { return null; }
    public String getDebugInfo() { return null; }
    /**
     * Both delay getters and getRealtimeTime use -1 for no realtime value.
     */
    public int getDelay(int section, boolean flag) { return -1; }
    public int getDelayAt(int section, boolean flag) { return -1; }
    public String getDepartName(int section) { return null; }
    public int getDepartStationId(int section) { return 0; }
    public int getDepartTime(int section) { return 0; }
    public int getDepartureCode(int section) { return 0; }
    public int[] getDepartureCoordinates(int section) { return null; }
    public String getDepartureName(int section) { return null; }
    public String getDepartureStationId(int section) { return null; }
    public String getDepartureStationName(int section) { return null; }
    public int getDepartureStationNumber(int section) { return 0; }
    /**
     * Hands on to getFlagsAt with the same two indices; likewise getStartCoords and getEndCoords
     * call getFirstFlags and getLastFlags.
     */
    public int[] getDetailItem(int section, int index) { return getFlagsAt(section, index); }
    public int getDuration() { return 0; }
    public int[] getEndCoord(int section) { return null; }
    public int[] getEndCoords(int section) { return getLastFlags(section); }
    public int getEndGroupId(int section) { return 0; }
    public int getEndTime(int section) { return getEndIndexAt(section); }
    public int getEndType(int section) { return 0; }
    public String getExtraInfo(int section) { return null; }
    public int getFirstStopIndex(int section) { return 0; }
    public int getGuaranteeType() { return 0; }
    public int getHhmm(int section) { return 0; }
    public String getIconKey(int section) { return null; }
    public String getId() { return "---"; }
    public int getLastStopIndex(int section) { return 0; }
    public String getLegendNote(int section) { return null; }
    public String getLegendText(int section) { return null; }
    public String[][] getLinks(int section) { return null; }
    /**
     * Uses the start name of the section, so it ends in getFirstNote unless overridden.
     */
    public String getLocationName(int section) { return getStartName(section); }
    public String getMessageHeadline(int section) { return null; }
    public String getMessageIcon(int section) { return null; }
    public int getMessageLink(int section) { return 0; }
    public String[][] getMessageLinks(int section) { return null; }
    public int getMessageSection(int section) { return 0; }
    public String getMessageText(int section) { return "---"; }
    public String getMessageType(int section) { return null; }
    public int getNextMessage(int section) { return 0; }
    public int getNextRealtimeIndex(int section) { return 0; }
    public int getNextStop(int section) { return 0; }
    public String getNote() { return "---"; }
    public String getOperator(int section) { return null; }
    public String getOperatorName(int section) { return null; }
    public int getPathCount(int section) { return 0; }
    public String getPathDetail(int section, int index) { return null; }
    public String getPathIcon(int section, int index) { return null; }
    public int getPathPointCount(int section) { return 0; }
    public int getPathSegmentCount(int section) { return 0; }
    public String getPathText(int section, int index) { return null; }
    public String getPlannedPlatform(int section) { return "---"; }
    public String getPlatform(int section, int index, boolean firstFlag, boolean secondFlag) { return "---"; }
    public String getPlatformName(int section) { return null; }
    public int getProductGroup(int section) { return 0; }
    public String getReachability() { return null; }
    public String getRealtimeKey(int section) { return null; }
    public String getRealtimePlatform(int section, boolean flag) { return "---"; }
    /**
     * -1 means that no section carries realtime data.
     */
    public int getRealtimeSectionIndex() { return -1; }
    public int getRealtimeState() { return 0; }
    public int getRealtimeStatus() { return 0; }
    public String getRealtimeText(int section) { return null; }
    public int getRealtimeTime(int section, boolean flag) { return -1; }
    public int getRefIndex(int section) { return 0; }
    public String getReplacementLine(int section, int index) { return null; }
    public String getReplacementOperator(int section, int index) { return null; }
    public String getReplacementTime(int section, int index) { return null; }
    public String getRouteKey() { return null; }
    public int getRunCount() { return 0; }
    public String getRunName(int section) { return null; }
    public String getRunsText() { return null; }
    public Hashtable getSectionAttributes(int section) { return null; }
    public String getSectionCategory(int section) { return null; }
    public int getSectionDuration(int section) { return 0; }
    public String getSectionName(int section) { return null; }
    /**
     * Titles a section with getFirstName of the same index, null by default.
     */
    public String getSectionTitle(int section) { return getFirstName(section); }
    public int getSectionType(int section) { return 0; }
    public String getServiceDays() { return null; }
    public int[] getStartCoord(int section) { return null; }
    public int[] getStartCoords(int section) { return getFirstFlags(section); }
    public int getStartGroupId(int section) { return 0; }
    /**
     * Start and end times of a section are the values of getStartIndex and getEndIndexAt unless a
     * subclass overrides them.
     */
    public int getStartTime(int section) { return getStartIndex(section); }
    public int getStartType(int section) { return 0; }
    public int getStationId(int section) { return 0; }
    public String getStationName(int section) { return "---"; }
    public int getStatus() { return 0; }
    public int getStatus(int section, int index, boolean flag) { return 0; }
    public int getStopCount(int section) { return 0; }
    public int getStopEvaId(int section) { return 0; }
    public int getStopEvaIdAt(int section, int index) { return 0; }
    public String getStopId(int section) { return null; }
    public String getStopName(int section) { return null; }
    public String getStopName(int section, int index) { return null; }
    public int getStopSeq(int section) { return 0; }
    public int getStopStatus(int section) { return 0; }
    public int getStopType(int section) { return 0; }
    public int[] getSubCoords(int section, int index) { return null; }
    public int getSubCount(int section) { return 0; }
    public String getSubName(int section) { return null; }
    public String getSubscriptionKey(int section) { return null; }
    public String getSummary() { return null; }
    public String getTargetName(int section) { return null; }
    public int getTime(int section) { return 0; }
    public int getTime(int section, int index, boolean firstFlag, boolean secondFlag) { return 0; }
    public String getTimeText(int section) { return null; }
    public String getTitle(int section) { return null; }
    /**
     * The total duration equals getDuration, 0 here.
     */
    public int getTotalDuration() { return getDuration(); }
    public String getTrack(int section, boolean flag) { return null; }
    public String getTrackName(int section) { return null; }
    public String getTrainId(int section) { return null; }
    public String getTrainLabel(int section, int index) { return null; }
    public String getTrainName(int section) { return null; }
    public String getTrainNumber(int section) { return null; }
    public String getTrainText(int section) { return null; }
    public int getTransferCount() { return 0; }
    public int getType() { return 0; }
    public String getValidityDate(boolean flag) { return null; }
    public String getVia(int section) { return null; }
    public int getWalkType(int section) { return 0; }
    public boolean hasAlternatives() { return false; }
    public boolean hasDelayInfo() { return false; }
    public boolean hasDetailedSections() { return false; }
    public boolean hasMessages() { return false; }
    public boolean hasRealtime() { return false; }
    public boolean hasRealtimeData() { return false; }
    public boolean hasStopDetails() { return false; }
    public boolean hasStopovers() { return false; }
    public boolean isAltered(int section) { return false; }
    public boolean isCancelled() { return false; }
    public boolean isCollapsible(int section) { return false; }
    public boolean isDayChange(int section) { return false; }
    public boolean isGlobalMessage(int section) { return false; }
    public boolean isJourneyBased() { return false; }
    public boolean isLegComplete(int section) { return false; }
    public boolean isPlatformChanged(int section) { return false; }
    public boolean isRealtime(int section) { return false; }
    /**
     * The one query in this group that follows state: it becomes true for a section once
     * applyStops has stored rows for it, and false again after clearStopovers.
     */
    public boolean isStopSection(int section) { return hasStops(section); }
    /**
     * These setters do nothing here, so calling them on a connection whose subclass does not
     * override them has no effect.
     */
    public void setCachedStop(int section, int index) {}
    public void setCurrentStop(int section, int index) {}
    public void setPath(PathDataLoader loader, int index) {}
    public void touchSection(int section) {}
}
