/*
 * Models one journey result as an ordered list of segments, with the tickets, notices and links to
 * other trips that belong to it. Each segment is a ConnectionDetailsBuilder: newSegment creates
 * one, addSection fills its sectionList with waypoints, and addSegment copies the scalar fields in
 * and appends it. The per-segment getters read the first or last entry of that sectionList, so
 * each segment needs at least one section before they are called. Tickets (TripDetails) cover
 * segment ranges from count to number, and getChangeInfo, getRangeSummary and sumJourneyDuration
 * derive totals from which segments no positive-id ticket covers. mergeTrips splices the segments
 * of other trips into this one, remaps notices and tickets, and shifts the times of neighbouring
 * GIS_ROUTE segments.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Trip extends Connection {
    /**
     * Line labels in the order addConnectionLabels was called.
     */
    private Vector<ConnectionLabels> infos = new Vector<>();
    /**
     * Segments in trip order; a segment's position here is the segmentIndex every accessor takes.
     * Capacity 3 is only the initial size.
     */
    private Vector<ConnectionDetailsBuilder> segments = new Vector<>(3);
    /**
     * Lazily created. Each entry is {segmentIndex as Integer, text, subtitle, category}, read back
     * through the 1-based notice accessors.
     */
    private Vector<Object[]> notices;
    /**
     * Names collected by addRouteName; load hands them to a multi-search when present.
     */
    private Vector<String> routeNames;

    private String code;
    private String description = "";
    /**
     * Stays -1 until setChangeInfo runs, and getChangeInfo then returns its shorter four-element
     * form.
     */
    private int minChange = -1;
    private boolean hasAlternate = false;
    private boolean transfersFree = false;

    private String source;
    private String owner;
    private String provider;
    private String url;
    private String region;
    private String currency;

    /**
     * Lazily created by createTicket or addTicket. Each ticket's count and number mark the first
     * and last segment it covers.
     */
    private Vector<TripDetails> tickets;
    private TripDetails defaultTicket;
    private Vector<ConnectionSections> remarks;
    private String title;
    private int revision;
    private int rank;
    private String name;
    private String subtitle;
    /**
     * Maps a related trip to the ticket data linking it to this one; findBestConnection and
     * mergeInfo read the ticket ids from here.
     */
    private Hashtable<Trip, TripDetails> connections;
    /**
     * -1 means no cache entry; getRouteText reads ConnectionCache at this index, and mergeTrips
     * adopts another trip's value while this stays negative.
     */
    private int resultIndex = -1;
    private long timestamp;
    private String label;
    private boolean expanded = false;
    private boolean selectable = false;
    private boolean checked = false;
    private int mark = -1;
    private int fare;
    private int adultCount;
    private int childCount;
    /**
     * Hashtable rejects null values, so a present key always maps to a non-null Boolean and the
     * booleanValue calls in containsFoot and isFlagSet cannot meet null.
     */
    private Hashtable<String, Boolean> flags;

    private int minPrice;
    private Boolean carpoolingAllowed;
    private int totalCount;
    private int selectedGroup;
    /**
     * -1 until setSelection is called; selectedGroup starts at 0.
     */
    private int selectedIndex = -1;
    private int offset;
    private int endIndex;
    private int count;
    private long duration;
    private int weight;
    private int transferCount;
    /**
     * Polyline points per segment index; setRoutePoints creates it and never stores an empty list.
     */
    private Hashtable<Integer, Vector<int[]>> routePoints;

    /**
     * Cuts name at the first "C0", so "ABC0D" gives "AB" and a name without "C0" comes back whole.
     * name, assigned by setOwner, must be non-null.
     */
    public String getBaseName() {
        return name.indexOf("C0") == -1 ? name : name.substring(0, name.indexOf("C0"));
    }

    public void setFlags(final Hashtable<String, Boolean> flags) {
        this.flags = flags;
    }

    /**
     * Same test as isFlagSet("contains_foot"): false when no flags are set or the key is absent.
     */
    public boolean containsFoot() {
        return flags != null && flags.containsKey("contains_foot") && flags.get("contains_foot").booleanValue();
    }

    public boolean isFlagSet(final String key) {
        return flags != null && flags.containsKey(key) && flags.get(key).booleanValue();
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The group comes first in the parameter list, even though the fields are assigned in the
     * other order.
     */
    public void setSelection(final int selectedGroup, final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.selectedGroup = selectedGroup;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getFare() {
        return fare;
    }

    public void setFare(final int fare) {
        this.fare = fare;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(final int minPrice) {
        this.minPrice = minPrice;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    /**
     * The journey server's identifier of this trip; saved journeys and cloud tickets carry it.
     */
    @Override
    public String getId() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    /**
     * Narrows the stored long to int, so values beyond the int range wrap.
     */
    public int getDuration() {
        return (int) duration;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getTransferCount() {
        return transferCount;
    }

    public void setTransferCount(final int transferCount) {
        this.transferCount = transferCount;
    }

    public void setWeight(final int weight) {
        this.weight = weight;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(final int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public String getNullString() {
        return null;
    }

    @Override
    public int getStartIndex(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.firstElement().index;
    }

    @Override
    public int getEndIndexAt(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.lastElement().level;
    }

    @Override
    public int getLevelCount(final int anInt) {
        return 2;
    }

    @Override
    public String getSixthName(final int segmentIndex) {
        return segments.elementAt(segmentIndex).sixthName;
    }

    @Override
    public int getFourthValueCount(final int segmentIndex) {
        // Returns 0 when addFourthValue never ran for the segment, so callers can loop over
        // getFourthValue without a null check.
        return segments.elementAt(segmentIndex).fourthVector != null ? segments.elementAt(segmentIndex).fourthVector.size() : 0;
    }

    @Override
    public String getFourthValue(final int segmentIndex, final int valueIndex) {
        return segments.elementAt(segmentIndex).fourthVector.elementAt(valueIndex);
    }

    @Override
    public String getFirstSymbol(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.firstElement().symbol;
    }

    @Override
    public String getLastTitle(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.lastElement().title;
    }

    @Override
    public String getHintOrSummary(final int segmentIndex, final boolean isFirst) {
        final ConnectionDetailsBuilder segment = segments.elementAt(segmentIndex);
        return isFirst ? segment.sectionList.firstElement().hint : segment.sectionList.lastElement().summary;
    }

    @Override
    public String getFirstNote(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.firstElement().note;
    }

    @Override
    public String getLastNote(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.lastElement().note;
    }

    public String getFirstLabel(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.firstElement().label;
    }

    public String getLastLabel(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.lastElement().label;
    }

    /**
     * Builds a fresh LocationItem from the segment's first section on every call; see
     * toLocationItem for how name, position and time are chosen.
     */
    public LocationItem getStartWaypoint(final int segmentIndex) {
        final SectionInfo section = segments.elementAt(segmentIndex).sectionList.firstElement();
        return toLocationItem(section);
    }

    public LocationItem getEndWaypoint(final int segmentIndex) {
        final SectionInfo section = segments.elementAt(segmentIndex).sectionList.lastElement();
        return toLocationItem(section);
    }

    @Override
    public String getNullStringAt(final int n) {
        return null;
    }

    @Override
    public String getFirstName(final int n) {
        return segments.elementAt(n).firstName;
    }

    public String getThirdName(final int n) {
        return segments.elementAt(n).thirdName;
    }

    public String getDisplayName(final int n) {
        // Prefers secondName and falls back to firstName when it is null, so an empty but non-null
        // secondName still wins.
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(n);
        return detailsBuilder.secondName != null ? detailsBuilder.secondName : detailsBuilder.firstName;
    }

    public int getFifthCount(final int n) {
        return segments.elementAt(n).fifthCount;
    }

    public String getProductCategory(final int n) {
        return segments.elementAt(n).fifthName;
    }

    @Override
    public int getSegmentCount() {
        return segments.size();
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    public int getSectionCount(final int n) {
        return segments.elementAt(n).sectionCount;
    }

    /**
     * Overwrites sectionCount, the per-segment amount that sumJourneyDuration adds for segments no
     * ticket covers.
     */
    public void setSegmentStart(final int n, final int sectionCount) {
        segments.elementAt(n).sectionCount = sectionCount;
    }

    public void setSegmentCenter(final int n, final int thirdCount) {
        segments.elementAt(n).thirdCount = thirdCount;
    }

    public int getThirdCount(final int n) {
        return segments.elementAt(n).thirdCount;
    }

    /**
     * The builder is not added to segments here; it joins the trip only when passed to addSegment,
     * so sections and values can be attached before or after that call.
     */
    public ConnectionDetailsBuilder newSegment() {
        return new ConnectionDetailsBuilder(this);
    }

    /**
     * Copies every argument into the builder and appends it, so the new segment's index equals
     * getSegmentCount() before the call. Passing the same builder twice would put it in two
     * positions.
     */
    public void addSegment(final ConnectionDetailsBuilder segmentDetails, final String firstName, final int sectionCount, final String fourthName, final String fifthName, final int secondCount, final boolean firstFlag, final boolean secondFlag, final int fourthCount, final String sixthName, final boolean thirdFlag, final String seventhText, final String eighthText, final String ninthText, final RouteRange firstSection, final String secondName, final String thirdName, final int fifthCount, final List<String> firstNotes, final List<String> secondNotes, final int sixthCount, final String tenthText, final String eleventhText, final List<String> thirdNotes) {
        segmentDetails.firstName = firstName;
        segmentDetails.sectionCount = sectionCount;
        segmentDetails.fourthName = fourthName;
        segmentDetails.fifthName = fifthName;
        segmentDetails.secondCount = secondCount;
        segmentDetails.firstFlag = firstFlag;
        segmentDetails.secondFlag = secondFlag;
        segmentDetails.fourthCount = fourthCount;
        segmentDetails.sixthName = sixthName;
        segmentDetails.thirdFlag = thirdFlag;
        segmentDetails.seventhText = seventhText;
        segmentDetails.eighthText = eighthText;
        segmentDetails.ninthText = ninthText;
        segmentDetails.firstSection = firstSection;
        segmentDetails.secondName = secondName;
        segmentDetails.thirdName = thirdName;
        segmentDetails.fifthCount = fifthCount;
        segmentDetails.firstNotes = firstNotes;
        segmentDetails.secondNotes = secondNotes;
        segmentDetails.sixthCount = sixthCount;
        segmentDetails.tenthText = tenthText;
        segmentDetails.eleventhText = eleventhText;
        segmentDetails.thirdNotes = thirdNotes;
        segments.addElement(segmentDetails);
    }

    /**
     * Appends a waypoint to the builder's sectionList. The first section added becomes the start
     * waypoint, the last one the end, and those in between are the middle sections that the
     * sectionIndex + 1 accessors read. index and level are base hhmm values; code and weight are
     * the values that shiftSegmentTimes rewrites.
     */
    public void addSection(final ConnectionDetailsBuilder segmentDetails, final String label, final String note, final int days, final int index, final int code, final int level, final int weight, final String symbol, final String hint, final String title, final String summary, final int[] flags, final String description) {
        final SectionInfo sectionInfo = new SectionInfo(this);
        sectionInfo.note = note;
        sectionInfo.label = label;
        // Taken from the first section added with a non-zero days. A zero days leaves the value open
        // for the next call.
        if (this.days == 0) {
            this.days = days;
        }
        sectionInfo.index = index;
        sectionInfo.level = level;
        sectionInfo.code = code;
        sectionInfo.weight = weight;
        sectionInfo.symbol = symbol;
        sectionInfo.hint = hint;
        sectionInfo.title = title;
        sectionInfo.summary = summary;
        sectionInfo.flags = flags;
        sectionInfo.description = description;
        segmentDetails.sectionList.addElement(sectionInfo);
    }

    public Vector<ConnectionLabels> getInfos() {
        return infos;
    }

    public void addConnectionLabels(final String name, final String shortName,
                                    final String lineName, final String directionName) {
        ConnectionLabels labels = new ConnectionLabels(this);
        labels.name = name;
        labels.shortName = shortName;
        labels.directionName = directionName;
        labels.lineName = lineName;
        infos.add(labels);
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(final String desc) {
        description = desc;
    }

    @Override
    public String getFourthName(final int segmentIndex) {
        return segments.elementAt(segmentIndex).fourthName;
    }

    public int getSecondCount(final int segmentIndex) {
        return segments.elementAt(segmentIndex).secondCount;
    }

    public int getFourthCount(final int segmentIndex) {
        return segments.elementAt(segmentIndex).fourthCount;
    }

    @Override
    public int[] getFirstFlags(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.firstElement().flags;
    }

    @Override
    public int[] getLastFlags(final int segmentIndex) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return detailsBuilder.sectionList.lastElement().flags;
    }

    public String getProductType(final int segmentIndex) {
        // Maps the segment's eighthText to an upper-case product type by exact match. For example,
        // "sbahn" gives "REGIONALTRAIN" and "footway" gives "FOOT". Null or any unlisted text
        // falls through to "TRAIN".
        final String eighths = getEighthText(segmentIndex);
        return "carrental".equals(eighths) ? "CARRENTAL"
                : "fernbus".equals(eighths) ? "FERNBUS"
                : "carpooling".equals(eighths) ? "CARPOOLING"
                : "sbahn".equals(eighths) ? "REGIONALTRAIN"
                : "bus".equals(eighths) ? "BUS"
                : "ship".equals(eighths) ? "SHIP"
                : "tram".equals(eighths) ? "TRAM"
                : "airplane".equals(eighths) ? "PLANE"
                : "call-a-bike".equals(eighths) ? "CALLABIKE"
                : "bike".equals(eighths) ? "BIKE"
                : "carsharing".equals(eighths) ? "CARSHARING"
                : "carpoolingrequest".equals(eighths) ? "CARPOOLINGREQUEST"
                : "car".equals(eighths) ? "CAR"
                : "taxi".equals(eighths) ? "TAXI"
                : "footway".equals(eighths) ? "FOOT"
                : "TRAIN";
    }

    public String getNormalizedProductType(final int segmentIndex) {
        final String productType = getProductType(segmentIndex);
        // Folds "CARPOOLINGREQUEST" into "CARPOOLING" and passes every other type through
        // unchanged.
        return "CARPOOLINGREQUEST".equals(productType) ? "CARPOOLING" : productType;
    }

    public int getIconRes(final int segmentIndex, final boolean isDark, final boolean hasMultipleSegments) {
        // Delegates to TalnolorUtils, always passing false as the fourth argument.
        return TalnolorUtils.getJourneyIconRes(this, segmentIndex, isDark, false, hasMultipleSegments);
    }

    public void setChangeInfo(final int minChange, final boolean hasAlternate, final boolean transfersFree) {
        this.minChange = minChange;
        this.hasAlternate = hasAlternate;
        this.transfersFree = transfersFree;
    }

    /**
     * The result has two shapes. Before setChangeInfo (minChange < 0) it is four elements {0,
     * computed > 0 ? 1 : 0, computed, 0}; afterwards it is five elements {minChange, 1, computed,
     * hasAlternate, transfersFree}, with booleans as 0 or 1. For example, unset with computed 12
     * gives {0, 1, 12, 0}, and minChange 5 with an alternate gives {5, 1, 0, 1, 0}. Callers must
     * check the length before reading element 4.
     */
    public int[] getChangeInfo() {
        final int i = (computeMinChange() > 0) ? 1 : 0;
        return (minChange < 0) ? new int[]{0, i, computeMinChange(), 0}
                : new int[]{minChange, 1, computeMinChange(), hasAlternate ? 1 : 0, !transfersFree ? 0 : 1};
    }

    /**
     * Scores each linked trip as its change value plus the ticket id stored for it and keeps the
     * smallest. For example, change values 0 and 5 with ids 10 and 2 score 10 and 7, so the second
     * wins. Ties keep whichever key Hashtable iteration reached first. Returns mergeInfo with the
     * winner, or null when there are no links.
     */
    public int[] findBestConnection() {
        Trip bestConnection = null;
        int min = Integer.MAX_VALUE;
        int[] mergeInfo = null;
        if (connections != null && !connections.isEmpty()) {
            for (final Trip key : connections.keySet()) {
                final int[] changeInfo = key.getChangeInfo();
                // changeInfo is a fresh array from getChangeInfo, so adding to it does not change
                // the linked trip.
                changeInfo[0] += connections.get(key).id;
                if (changeInfo[1] == 0) {
                    changeInfo[1] = 1;
                }
                if (changeInfo[0] < min) {
                    min = changeInfo[0];
                    bestConnection = key;
                }
            }
            if (bestConnection != null) {
                mergeInfo = mergeInfo(bestConnection);
            }
        }
        return mergeInfo;
    }

    /**
     * Over segments from to to, inclusive, sums uncovered section counts, then takes the first
     * ticket lying wholly inside the range. The result is {ticket id, 1 if the id or the sum is
     * positive, the sum, selected, valid}. For example, the range 0..2 with one ticket 1..2 of id
     * 7 that is selected but not valid, plus 4 uncovered, gives {7, 1, 4, 1, 0}. With no ticket
     * inside the range, the id, selected and valid elements stay 0.
     */
    public int[] getRangeSummary(final int from, final int to) {
        int changes = sumJourneyDuration(from, to);
        int targetCount = 0;
        int ticketValue = 0;
        int unusedFlag = 0;
        final int ticketCount = this.getTicketCount();
        for (int i = 0; i < ticketCount; ++i) {
            // A ticket starting inside the range but ending past to does not stop the search; the
            // loop goes on to later tickets.
            if (this.getCountAt(i) >= from) {
                int number = this.getNumberAt(i);
                if (number <= to) {
                    targetCount += this.getIdAt(i);
                    unusedFlag = (this.isSelectedAt(i) ? 1 : 0);
                    ticketValue = (this.isValidAt(i) ? 1 : 0);
                    // only the first ticket inside the range is taken
                    break;
                }
            }
        }
        return new int[]{targetCount, (targetCount <= 0 && changes <= 0) ? 0 : 1, changes, unusedFlag, (ticketValue == 0) ? 0 : 1};
    }

    /**
     * Combines the two trips' change arrays into four elements: {larger of the two link ids + both
     * change values, larger flag, sum of computed counts, larger alternate flag}. A missing link
     * in either direction counts as id 0. For example, ids 3 and 0 with {0,1,12,0} and {5,1,0,1,0}
     * give {8, 1, 12, 1}. The transfersFree element of a five-element array is dropped.
     */
    public int[] mergeInfo(final Trip connection) {
        final TripDetails ownDetails = getConnection(connection);
        int n = 0;
        if (ownDetails != null) {
            n = ownDetails.id;
        }
        final TripDetails otherDetails = connection.getConnection(this);
        int n2 = 0;
        if (otherDetails != null) {
            n2 = otherDetails.id;
        }
        final int[] changeInfo = getChangeInfo();
        final int[] changeInfo2 = connection.getChangeInfo();
        return new int[]{Math.max(n, n2) + (changeInfo[0] + changeInfo2[0]), Math.max(changeInfo[1], changeInfo2[1]), changeInfo[2] + changeInfo2[2], Math.max(changeInfo[3], changeInfo2[3])};
    }

    /**
     * Returns null both when no links exist and when obj is not linked.
     */
    public TripDetails getConnection(final Trip obj) {
        TripDetails connection = null;
        if (this.connections != null) {
            connection = this.connections.get(obj);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Walks segments from to to, inclusive, and adds sectionCount for each "JOURNEY" segment whose
     * fourthName is not "AIR" and that no positive-id ticket covers. A ticket covers i when its
     * count equals i or when count < i <= number. For example, section counts 4, 6 and 3 with one
     * ticket 1..2 of id 7 give 4. from and to must be valid segment indices.
     */
    public int sumJourneyDuration(final int from, final int to) {
        int sum = 0;
        for (int i = from; i <= to; ++i) {
            if ("JOURNEY".equals(this.getSeventhText(i)) && !"AIR".equals(this.getFourthName(i))) {
                boolean matched = false;
                final int ticketCount = this.getTicketCount();
                for (int j = 0; j < ticketCount; ++j) {
                    if (this.getCountAt(j) == i && this.getIdAt(j) > 0) {
                        matched = true;
                    } else if (i > this.getCountAt(j) && i <= this.getNumberAt(j) && this.getIdAt(j) > 0) {
                        matched = true;
                    }
                }
                if (!matched) {
                    sum += this.getSectionCount(i);
                }
            }
        }
        return sum;
    }

    public int computeMinChange() {
        // With no segments the range is 0..-1, the loop never runs, and the result is 0.
        return this.sumJourneyDuration(0, this.getSegmentCount() - 1);
    }

    /**
     * notices stores the segmentIndex argument as given; it is neither rebased nor checked when a
     * builder is passed.
     */
    public void addNotice(final ConnectionDetailsBuilder segmentDetails, final int segmentIndex, final String text, final String subtitle, final String category) {
        if (this.notices == null) {
            this.notices = new Vector<>(2);
        }
        this.notices.addElement(new Object[]{segmentIndex, text, subtitle, category});
        if (segmentDetails != null) {
            // When a builder is given, that builder is marked with fourthFlag; segmentIndex is not checked
            // against it.
            segmentDetails.fourthFlag = true;
        } else {
            // fails on a segment index that does not exist
            this.segments.elementAt(segmentIndex);
        }
    }

    @Override
    public int getNextNoticeIndex(final int index) {
        return (this.notices != null && this.notices.size() != 0 && index != this.notices.size()) ? (index + 1) : 0;
    }

    @Override
    public String getNoticeText(final int noticeIndex) {
        return (String) this.notices.elementAt(noticeIndex - 1)[1];
    }

    @Override
    public String getNoticeSubtitle(final int noticeIndex) {
        return (String) this.notices.elementAt(noticeIndex - 1)[2];
    }

    @Override
    public String getNoticeCategory(final int noticeIndex) {
        return (String) this.notices.elementAt(noticeIndex - 1)[3];
    }

    @Override
    public int getNoticeIndex(final int value) {
        return (int) this.notices.elementAt(value - 1)[0];
    }

    /**
     * Creates the list on first use; the getters report count 0 until then.
     */
    public void addSecondValue(final ConnectionDetailsBuilder segmentDetails, final String s) {
        if (segmentDetails.secondVector == null) {
            segmentDetails.secondVector = new Vector<>(2);
        }
        segmentDetails.secondVector.addElement(s);
    }

    public int getSecondValueCount(final int segmentIndex) {
        final Vector secondVector = segments.elementAt(segmentIndex).secondVector;
        return secondVector == null ? 0 : secondVector.size();
    }

    /**
     * Throws NullPointerException if no second value was ever added to the segment; check
     * getSecondValueCount first.
     */
    public String getSecondValue(final int n, final int index) {
        return segments.elementAt(n).secondVector.elementAt(index);
    }

    public void addThirdValue(final ConnectionDetailsBuilder segmentDetails, final String s) {
        if (segmentDetails.thirdVector == null) {
            segmentDetails.thirdVector = new Vector<>(2);
        }
        segmentDetails.thirdVector.addElement(s);
    }

    public int getThirdValueCount(final int segmentIndex) {
        final Vector thirdVector = segments.elementAt(segmentIndex).thirdVector;
        return thirdVector == null ? 0 : thirdVector.size();
    }

    public String getThirdValue(final int n, final int index) {
        return segments.elementAt(n).thirdVector.elementAt(index);
    }

    /**
     * Stops go into the builder's fifthVector in call order; getStopCount and getStop read them by
     * segment index.
     */
    public void addStop(final ConnectionDetailsBuilder segmentDetails, final String stopName,
                        final String stopId) {
        if (segmentDetails.fifthVector == null) {
            segmentDetails.fifthVector = new Vector<>(2);
        }
        StopInfo stopInfo = new StopInfo(this);
        stopInfo.stopName = stopName;
        stopInfo.stopId = stopId;
        segmentDetails.fifthVector.addElement(stopInfo);
    }

    public int getStopCount(final int segmentIndex) {
        final Vector fifthVector = segments.elementAt(segmentIndex).fifthVector;
        return fifthVector == null ? 0 : fifthVector.size();
    }

    public StopInfo getStop(final int n, final int index) {
        return segments.elementAt(n).fifthVector.elementAt(index);
    }

    /**
     * Entries go into the builder's sixthVector; any entry makes isSectionValid false for that
     * segment.
     */
    public void addPlatform(final ConnectionDetailsBuilder segmentDetails, final String platform,
                            final String track) {
        if (segmentDetails.sixthVector == null) {
            segmentDetails.sixthVector = new Vector<>(2);
        }
        final PlatformInfo platformInfo = new PlatformInfo(this);
        platformInfo.platform = platform;
        platformInfo.track = track;
        segmentDetails.sixthVector.addElement(platformInfo);
    }

    public int getPlatformCount(final int segmentIndex) {
        final Vector sixthVector = segments.elementAt(segmentIndex).sixthVector;
        return sixthVector == null ? 0 : sixthVector.size();
    }

    public PlatformInfo getPlatform(final int n, final int index) {
        return segments.elementAt(n).sixthVector.elementAt(index);
    }

    /**
     * A section is valid while it holds no failure (the entries of addPlatform). Rows past the
     * last section, such as the destination row, count as valid.
     */
    public boolean isSectionValid(final int segmentIndex) {
        // Checking segmentIndex first keeps elementAt from being reached with an index past the
        // last segment.
        return segmentIndex >= getSegmentCount() || getPlatformCount(segmentIndex) == 0;
    }

    @Override
    public int getBoundaryValue(final int segmentIndex, final boolean isValue) {
        final ConnectionDetailsBuilder detailsBuilder = segments.elementAt(segmentIndex);
        return isValue ? detailsBuilder.sectionList.firstElement().code : detailsBuilder.sectionList.lastElement().weight;
    }

    public boolean isThirdFlagged(final int segmentIndex) {
        return segments.elementAt(segmentIndex).thirdFlag;
    }

    public void addFourthValue(final ConnectionDetailsBuilder segmentDetails, final String s) {
        if (segmentDetails.fourthVector == null) {
            segmentDetails.fourthVector = new Vector<>(2);
        }
        segmentDetails.fourthVector.addElement(s);
    }

    public String getSeventhText(final int segmentIndex) {
        return segments.elementAt(segmentIndex).seventhText;
    }

    public String getEighthText(final int segmentIndex) {
        return segments.elementAt(segmentIndex).eighthText;
    }

    /**
     * Always builds and returns a TripDetails, but appends it to tickets only when addToTickets is
     * true; the list is created either way. A ticket left out can later go to addTicket,
     * addConnection or setDefaultTicket. count and number should be segment indices, because
     * sumJourneyDuration and getRangeSummary compare them with segment positions.
     */
    public TripDetails createTicket(final String product, final int id, final boolean selected,
                                    final boolean valid, final int count, final int number, final int duration, final String code,
                                    final String text, final String altText, final String remark, final boolean addToTickets,
                                    final String category, final String startName, final String endName, final String startTime,
                                    final String endTime, final boolean active, final int size, final String operator, final String message) {
        if (this.tickets == null) {
            this.tickets = new Vector<>(3);
        }
        final TripDetails ticketInfo = new TripDetails(this);
        ticketInfo.product = product;
        ticketInfo.id = id;
        ticketInfo.selected = selected;
        ticketInfo.valid = valid;
        ticketInfo.count = count;
        ticketInfo.number = number;
        ticketInfo.duration = duration;
        ticketInfo.code = code;
        ticketInfo.text = text;
        ticketInfo.altText = altText;
        ticketInfo.remark = remark;
        ticketInfo.category = category;
        ticketInfo.startName = startName;
        ticketInfo.endName = endName;
        ticketInfo.startTime = startTime;
        ticketInfo.endTime = endTime;
        ticketInfo.active = active;
        ticketInfo.size = size;
        ticketInfo.operator = operator;
        ticketInfo.message = message;
        if (addToTickets) {
            this.tickets.addElement(ticketInfo);
        }
        return ticketInfo;
    }

    public Vector<ConnectionSections> getRemarks() {
        return remarks;
    }

    public boolean hasRemarks() {
        return remarks != null && remarks.size() > 0;
    }

    /**
     * As with createTicket, remarks is created even when isNew is false, so hasRemarks can be
     * false while getRemarks is non-null.
     */
    public ConnectionSections addSections(List<InfoItem> items, List<RouteSection> routes,
                                          String remark, boolean isNew) {
        if (this.remarks == null) {
            this.remarks = new Vector<>();
        }

        final ConnectionSections connectionSections = new ConnectionSections(this, items, routes, remark);
        if (isNew) {
            this.remarks.add(connectionSections);
        }
        return connectionSections;
    }

    public void addTicket(final TripDetails ticketInfo) {
        if (this.tickets == null) {
            this.tickets = new Vector<>(3);
        }
        this.tickets.addElement(ticketInfo);
    }

    /**
     * Vector.removeElement drops only the first equal entry; a missing list or ticket is a no-op.
     */
    public void removeTicket(final TripDetails ticketInfo) {
        if (this.tickets != null) {
            this.tickets.removeElement(ticketInfo);
        }
    }

    public int getTicketCount() {
        return (this.tickets != null) ? this.tickets.size() : 0;
    }

    /**
     * This and the following ticket accessors need a ticket list and an index below
     * getTicketCount.
     */
    public int getCountAt(final int index) {
        return this.tickets.elementAt(index).count;
    }

    public int getNumberAt(final int index) {
        return this.tickets.elementAt(index).number;
    }

    public int getDurationAt(final int index) {
        return this.tickets.elementAt(index).duration;
    }

    public String getStartTimeAt(final int index) {
        return this.tickets.elementAt(index).startTime;
    }

    public int getIdAt(final int index) {
        return this.tickets.elementAt(index).id;
    }

    public boolean isSelectedAt(final int index) {
        return this.tickets.elementAt(index).selected;
    }

    public boolean isValidAt(final int index) {
        return this.tickets.elementAt(index).valid;
    }

    public String getCodeAt(final int index) {
        return this.tickets.elementAt(index).code;
    }

    public String getTextAt(final int index) {
        return this.tickets.elementAt(index).text;
    }

    public String getAltTextAt(final int index) {
        return this.tickets.elementAt(index).altText;
    }

    public boolean isActiveAt(final int index) {
        return this.tickets.elementAt(index).active;
    }

    public String getRemarkAt(final int index) {
        return this.tickets.elementAt(index).remark;
    }

    public String getCategoryAt(final int index) {
        return this.tickets.elementAt(index).category;
    }

    public String getEndNameAt(final int index) {
        return this.tickets.elementAt(index).endName;
    }

    public String getEndTimeAt(final int index) {
        return this.tickets.elementAt(index).endTime;
    }

    public int getSizeAt(final int index) {
        return this.tickets.elementAt(index).size;
    }

    public String getOperatorAt(final int index) {
        return this.tickets.elementAt(index).operator;
    }

    public String getProductAt(final int index) {
        return this.tickets.elementAt(index).product;
    }

    public String getMessageAt(final int index) {
        return this.tickets.elementAt(index).message;
    }

    public void setTitle(final String toIso) {
        title = toIso;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFourthFlagged(final int index) {
        return this.segments.elementAt(index).fourthFlag;
    }

    public void setRevision(final int number) {
        this.revision = number;
    }

    public int getRevision() {
        return this.revision;
    }

    public void setRank(final int number) {
        this.rank = number;
    }

    public int getRank() {
        return this.rank;
    }

    public void setOwner(final String name) {
        this.name = name;
    }

    public String getNameText() {
        return this.name;
    }

    public void setSubtitle(final String toIso) {
        this.subtitle = toIso;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public boolean hasMultipleStops() {
        final Iterator<ConnectionDetailsBuilder> iterator = this.segments.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().sectionList.size() > 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each section lists all its stops with their coordinates, so a map draws it stop by stop.
     */
    @Override
    public boolean hasDetailedSections() {
        return true;
    }

    @Override
    public int getMiddleSegmentCount(final int index) {
        // Counts sections between start and end, floored at 0: one section gives 0 and five
        // sections give 3.
        return Math.max(0, this.segments.elementAt(index).sectionList.size() - 2);
    }

    @Override
    public int[] getFlagsAt(final int segmentIndex, final int sectionIndex) {
        // sectionIndex counts from the first section after the start, so 0 reads the second entry
        // of sectionList.
        return this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).flags;
    }

    /**
     * firstSide picks the first-side pair (index, code) or the second-side pair (level, weight). realtime picks
     * the value that shiftSegmentTimes rewrites (code or weight) over the base value.
     */
    @Override
    public int getWaypointValue(final int segmentIndex, final int sectionIndex, final boolean realtime, final boolean firstSide) {
        // Uses the same sectionIndex + 1 offset: 0 means the first section after the start.
        return firstSide ? (realtime ? this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).code : this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).index) : (realtime ? this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).weight : this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).level);
    }

    @Override
    public String getNote(final int segmentIndex, final int sectionIndex) {
        return this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1).note;
    }

    public LocationItem getLocationAt(final int segmentIndex, final int sectionIndex) {
        final SectionInfo section = this.segments.elementAt(segmentIndex).sectionList.elementAt(sectionIndex + 1);
        return this.toLocationItem(section);
    }

    /**
     * Name comes from note, and the position from flags[0] and flags[1], so every section's flags
     * needs at least two entries. The query is the section's description unless TextUtils finds it
     * null or empty; otherwise one is assembled from name, position and label. The time is the
     * first non-negative value among weight, level, code and index. For example, weight -1 and
     * level 1430 use 1430. When all four are negative no details are set.
     */
    private LocationItem toLocationItem(final SectionInfo section) {
        final LocationItem locationItem = new LocationItem();
        locationItem.setName(section.note);
        locationItem.setPosX(section.flags[0]);
        locationItem.setPosY(section.flags[1]);
        locationItem.setType(1);
        if (!TextUtils.isEmpty(section.description)) {
            locationItem.setQuery(section.description);
        } else {
            locationItem.setQuery("A=1@O=" + locationItem.getName() + "@X=" + locationItem.getPosX() + "@Y=" + locationItem.getPosY() + "@U=0@L=" + section.label + "@");
        }
        int n = section.weight;
        if (n < 0) {
            n = section.level;
        }
        if (n < 0) {
            n = section.code;
        }
        if (n < 0) {
            n = section.index;
        }
        if (n >= 0) {
            locationItem.setDetails(DateTimeUtil.fromDaysAndHhmm(getDate(), n));
        }
        return locationItem;
    }

    @Override
    public int getLastSegmentIndex() {
        // -1 for a trip with no segments.
        return getSegmentCount() - 1;
    }

    @Override
    public int getWaypointOffset(final int n) {
        return 0;
    }

    @Override
    public int getSegmentEnd(final int anInt) {
        // Index of the segment's last section; 0 for a segment with a single section.
        return this.segments.elementAt(anInt).sectionList.size() - 1;
    }

    /**
     * put replaces any ticket already stored for the same trip key.
     */
    public void addConnection(final Trip o, final TripDetails ticketInfo) {
        if (this.connections == null) {
            this.connections = new Hashtable<>();
        }
        this.connections.put(o, ticketInfo);
    }

    public Vector<Trip> getConnections() {
        // Returns a new Vector of the keys, so adding to or removing from it leaves the link table
        // unchanged; null when no links exist.
        return (this.connections == null) ? null : new Vector<>(this.connections.keySet());
    }

    public void setResultIndex(final int resultIndex) {
        this.resultIndex = resultIndex;
    }

    public String getRouteText(final TalnolorContext appContextProvider) {
        // Reads the cached entry at resultIndex, which is -1 unless setResultIndex or mergeTrips
        // assigned one.
        final ConnectionCache instance = ConnectionCache.getInstance(appContextProvider);
        return instance.readEntry(this.resultIndex);
    }

    /**
     * Processes the given trips in order and skips null entries. Header fields fill only gaps
     * here, except description (a non-empty value wins), revision (the larger) and the change info
     * (larger minChange, OR of both flags). Each incoming segment must replace a segment here with
     * the same start index and end level. Otherwise the method returns false at once, and
     * everything applied up to that point stays applied. Each non-null trip needs at least one
     * segment, because its boundary values are read after the loop.
     */
    public boolean mergeTrips(final Trip[] array) {
        if (array == null || array.length == 0) {
            return true;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                continue;
            }
            if (array[i].getDescription() != null && array[i].getDescription().length() > 0) {
                this.setDescription(array[i].getDescription());
            }
            this.setChangeInfo(Math.max(this.minChange, array[i].minChange), this.hasAlternate || array[i].hasAlternate, this.transfersFree || array[i].transfersFree);
            if (this.getTitle() == null || this.getTitle().length() == 0) {
                this.setTitle(array[i].getTitle());
            }
            this.setRevision(Math.max(this.getRevision(), array[i].getRevision()));
            if (this.getRank() <= 0) {
                this.setRank(array[i].getRank());
            }
            if (this.getCode() == null || this.getCode().length() == 0) {
                this.setCode(array[i].getCode());
            }
            if (this.getNameText() == null || this.getNameText().length() == 0) {
                this.setOwner(array[i].getNameText());
            }
            if (this.getSubtitle() == null || this.getSubtitle().length() == 0) {
                this.setSubtitle(array[i].getSubtitle());
            }
            if (this.connections == null) {
                // The link table is shared by reference, not copied, when this trip has none.
                this.connections = array[i].connections;
            }
            if (this.resultIndex < 0) {
                this.resultIndex = array[i].resultIndex;
            }
            int index = -1;
            for (int j = 0; j < array[i].getSegmentCount(); ++j) {
                int startIndex = array[i].getStartIndex(j);
                int endIndexAt = array[i].getEndIndexAt(j);
                int k = 0;
                boolean b = false;
                while (true) {
                    if (k >= this.getSegmentCount()) {
                        k = -1;
                        break;
                    }
                    final int startIndex2 = this.getStartIndex(k);
                    final int endIndexAt2 = this.getEndIndexAt(k);
                    if (startIndex == startIndex2 && endIndexAt == endIndexAt2) {
                        b = true;
                        break;
                    }
                    ++k;
                }
                if (k < 0) {
                    return false;
                }
                if (b) {
                    // The matched segment is swapped for the incoming one at the same position, so
                    // the segment count does not change.
                    this.segments.remove(k);
                }
                // index keeps the position of the first matched segment; n and n2 below take it as
                // the start of the replaced range.
                if (index < 0) {
                    index = k;
                }
                this.segments.insertElementAt(array[i].segments.elementAt(j), k);
            }
            // n is where the replaced run begins, and n2 = n + incoming count - 1 is its end. For
            // example, two incoming segments matched at 3 give 3..4. index stays -1 only when the
            // incoming trip has no segments.
            int n = Math.max(index, 0);
            int n2 = n + array[i].getSegmentCount() - 1;
            if (this.notices != null) {
                final Iterator<Object[]> iterator = this.notices.iterator();
                // Drops this trip's notices on the replaced segments before the incoming ones are
                // added with their segment index shifted by n.
                while (iterator.hasNext()) {
                    final int intValue = (int) iterator.next()[0];
                    if (intValue >= n && intValue <= n2) {
                        iterator.remove();
                    }
                }
            }
            if (array[i].notices != null) {
                for (final Object[] notice : array[i].notices) {
                    // addNotice with a null builder calls elementAt, so a shifted index past the
                    // last segment throws. The toString calls need non-null text, subtitle and
                    // category.
                    this.addNotice(null, (int) notice[0] + n, notice[1].toString(), notice[2].toString(), notice[3].toString());
                }
            }
            if (this.tickets != null) {
                final Iterator<TripDetails> ticketIterator = this.tickets.iterator();
                while (ticketIterator.hasNext()) {
                    final TripDetails tripDetails = ticketIterator.next();
                    // Only tickets lying wholly inside n..n2 are removed; a ticket that straddles
                    // the boundary is kept.
                    if (tripDetails.count < n || tripDetails.number > n2) {
                        continue;
                    }
                    ticketIterator.remove();
                }
            }
            if (array[i].tickets != null) {
                for (final TripDetails ticketInfo : array[i].tickets) {
                    // The incoming TripDetails objects are shifted in place and then shared, so
                    // the other trip's own tickets move by n as well.
                    ticketInfo.count += n;
                    ticketInfo.number += n;
                    this.addTicket(ticketInfo);
                }
            }
            long startShift = 0L;
            final int boundaryValue = array[i].getBoundaryValue(0, true);
            if (boundaryValue >= 0) {
                // startShift is the gap in milliseconds between the incoming start section's
                // shifted time (code) and its base time (index). For example, 1000 and 1010 give
                // 600000.
                startShift = DateTimeUtil.fromDaysAndHhmm(array[i].getDate(), boundaryValue).getUtcMillis() - DateTimeUtil.fromDaysAndHhmm(array[i].getDate(), array[i].getStartIndex(0)).getUtcMillis();
            }
            long endShift = 0L;
            final int boundaryValue2 = array[i].getBoundaryValue(array[i].getSegmentCount() - 1, false);
            if (boundaryValue2 >= 0) {
                // endShift is computed the same way from the last section's weight and level.
                endShift = DateTimeUtil.fromDaysAndHhmm(array[i].getDate(), boundaryValue2).getUtcMillis() - DateTimeUtil.fromDaysAndHhmm(array[i].getDate(), array[i].getEndIndexAt(array[i].getSegmentCount() - 1)).getUtcMillis();
            }
            // Walks backward from just before the replaced range and shifts each adjacent
            // "GIS_ROUTE" segment by startShift, stopping at the first other kind.
            for (int l = n - 1; l >= 0 && "GIS_ROUTE".equals(this.getSeventhText(l)); --l) {
                shiftSegmentTimes(this, l, startShift);
            }
            // Same walk forward after the replaced range, using endShift.
            for (int segment = n2 + 1; segment < this.getSegmentCount() && "GIS_ROUTE".equals(this.getSeventhText(segment)); ++segment) {
                shiftSegmentTimes(this, segment, endShift);
            }
        }
        return true;
    }

    /**
     * Rewrites each section's code from index + shift and its weight from level + shift,
     * converting back through getHourMinuteValue. For example, index 940 with a 600000 ms shift
     * gives code 950. Negative base values are skipped, and a zero shift leaves code and weight
     * untouched. One DateTimeUtil instance is reused for every section.
     */
    private static void shiftSegmentTimes(final Trip trip, final int index, final long n) {
        if (n != 0L) {
            final DateTimeUtil connectionDateTime = new DateTimeUtil();
            final Iterator iterator = trip.segments.elementAt(index).sectionList.iterator();
            while (iterator.hasNext()) {
                final SectionInfo sectionInfo = (SectionInfo) iterator.next();
                if (sectionInfo.index >= 0) {
                    connectionDateTime.setMillis(DateTimeUtil.fromDaysAndHhmm(trip.getDate(), sectionInfo.index).getUtcMillis() + n);
                    sectionInfo.code = connectionDateTime.getHourMinuteValue();
                }
                if (sectionInfo.level >= 0) {
                    connectionDateTime.setMillis(DateTimeUtil.fromDaysAndHhmm(trip.getDate(), sectionInfo.level).getUtcMillis() + n);
                    sectionInfo.weight = connectionDateTime.getHourMinuteValue();
                }
            }
        }
    }

    public void addRouteName(final String s) {
        if (this.routeNames == null) {
            this.routeNames = new Vector<>(1);
        }
        this.routeNames.addElement(s);
    }

    /**
     * Stores the polyline of a segment. Its last entry is the end marker {0, index of the last
     * point}, so the drawn points run from getAltStart to getAltEnd.
     */
    public void setRoutePoints(final Vector<int[]> points, final int segmentIndex) {
        // The table is created even when points is null or empty, and then any earlier entry for
        // segmentIndex stays as it was.
        if (this.routePoints == null) {
            this.routePoints = new Hashtable<>();
        }
        if (points != null && !points.isEmpty()) {
            this.routePoints.put(segmentIndex, points);
        }
    }

    @Override
    public Vector<int[]> getAltCoords(final int section) {
        return this.routePoints == null ? null : this.routePoints.get(section);
    }

    @Override
    public int getAltStart(final int section) {
        // 0 when the segment has points, -1 when it has none.
        return getAltCoords(section) == null ? -1 : 0;
    }

    @Override
    public int getAltEnd(final int section) {
        // Reads the second int of the end-marker entry; -1 when the segment has no points.
        return getAltCoords(section) == null ? -1 : getAltCoords(section).lastElement()[1];
    }

    /**
     * Returns a new array each call, or null when no names were added.
     */
    public String[] getRouteNames() {
        if (this.routeNames == null || this.routeNames.isEmpty()) {
            return null;
        }
        final String[] array = new String[this.routeNames.size()];
        this.routeNames.copyInto(array);
        return array;
    }

    /**
     * The timestamp is set before either path. Without route names the listener immediately
     * receives this trip alone. Otherwise the names go to ConnectionParser.startMultiSearch with a
     * CombineCallback holding this trip and the listener.
     */
    public void load(final ErrorItemsListener errorItemsListener, final TalnolorContext appContextProvider) {
        final String[] names = this.getRouteNames();
        this.setTimestamp(new DateTimeUtil().getUtcMillis());
        if (names == null || names.length == 0) {
            errorItemsListener.onItems(new Trip[]{this});
        } else {
            ConnectionParser.startMultiSearch(names, appContextProvider, new CombineCallback(this, errorItemsListener));
        }
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Blanks symbol, hint, title and summary on middle sections only, setting them to "" rather
     * than null. Start and end sections, and segments with two or fewer sections, are left
     * untouched.
     */
    public void clearMiddleTexts() {
        final Iterator<ConnectionDetailsBuilder> iterator = segments.iterator();
        while (iterator.hasNext()) {
            final Vector<SectionInfo> sectionList = iterator.next().sectionList;
            for (int size = sectionList.size(), i = 0; i < size; ++i) {
                if (i > 0 && i < size - 1) {
                    final SectionInfo sectionInfo = sectionList.elementAt(i);
                    sectionInfo.symbol = "";
                    sectionInfo.hint = "";
                    sectionInfo.title = "";
                    sectionInfo.summary = "";
                }
            }
        }
    }

    /**
     * The RouteRange is only built here, not stored in this trip; it reaches a segment when passed
     * to addSegment as firstSection.
     */
    public RouteRange addRouteRange(String startName, String endName, int startIndex, String type, int endIndex, int count, String label, String url) {
        final RouteRange routeRange = new RouteRange(this);
        routeRange.startName = startName;
        routeRange.endName = endName;
        routeRange.startIndex = startIndex;
        routeRange.type = type;
        routeRange.endIndex = endIndex;
        routeRange.count = count;
        routeRange.label = label;
        routeRange.url = url;
        return routeRange;
    }

    public String getNinthText(final int index) {
        return this.segments.elementAt(index).ninthText;
    }

    public void setFirstArray(final String[] firstArray, final ConnectionDetailsBuilder segmentDetails) {
        segmentDetails.firstArray = firstArray;
    }

    public String[] getFirstArray(final int n) {
        return this.segments.elementAt(n).firstArray;
    }

    public void setDefaultTicket(final TripDetails defaultTicket) {
        this.defaultTicket = defaultTicket;
    }

    public TripDetails getDefaultTicket() {
        return this.defaultTicket;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setProvider(final String owner) {
        this.owner = owner;
    }

    public int getAdultCount() {
        return this.adultCount;
    }

    public void setAdultCount(final int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public void setChildCount(final int childCount) {
        this.childCount = childCount;
    }

    public String getProvider() {
        return this.provider;
    }

    public void setUrl(final String provider) {
        this.provider = provider;
    }

    public String getUrl() {
        return this.url;
    }

    public void setRegion(final String url) {
        this.url = url;
    }

    public String getRegion() {
        return this.region;
    }

    public void setCurrency(final String region) {
        this.region = region;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrencyText(final String currency) {
        this.currency = currency;
    }

    public void setMark(final int mark) {
        this.mark = mark;
    }

    public int getMark() {
        return this.mark;
    }

    public RouteRange getFirstSection(final int n) {
        return this.segments.elementAt(n).firstSection;
    }

    public void setLimit(final int totalCount) {
        this.totalCount = totalCount;
    }

    public List<String> getFirstNotes(final int n) {
        return this.segments.elementAt(n).firstNotes;
    }

    public List<String> getSecondNotes(final int n) {
        return this.segments.elementAt(n).secondNotes;
    }

    public int getSixthCount(final int n) {
        return this.segments.elementAt(n).sixthCount;
    }

    public String getTenthText(final int n) {
        return this.segments.elementAt(n).tenthText;
    }

    public String getEleventhText(final int n) {
        return this.segments.elementAt(n).eleventhText;
    }

    public List<String> getThirdNotes(final int n) {
        return this.segments.elementAt(n).thirdNotes;
    }

    /**
     * Recomputed on every call and written to carpoolingAllowed. False only for
     * "carpoolingrequest", so a null eighthText gives true.
     */
    public boolean isCarpoolingAllowed(final int n) {
        this.carpoolingAllowed = !"carpoolingrequest".equals(this.getEighthText(n));
        return this.carpoolingAllowed;
    }

    /**
     * A null builder makes the call a no-op.
     */
    public void setExtraTexts(String twelfth, String thirteenth, String fourteenth, String fifteenth, ConnectionDetailsBuilder detailsBuilder) {
        if (detailsBuilder != null) {
            detailsBuilder.twelfthText = twelfth;
            detailsBuilder.thirteenthText = thirteenth;
            detailsBuilder.fourteenthText = fourteenth;
            detailsBuilder.fifteenthText = fifteenth;
        }
    }

    public String getTwelfthText(final int n) {
        return this.segments.get(n).twelfthText;
    }

    public String getThirteenthText(final int n) {
        return this.segments.get(n).thirteenthText;
    }

    public String getFourteenthText(final int n) {
        return this.segments.get(n).fourteenthText;
    }

    public String getFifteenthText(final int n) {
        return this.segments.get(n).fifteenthText;
    }
}
