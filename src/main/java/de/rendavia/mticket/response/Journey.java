/*
 * Models a chosen connection as two end locations, an ordered list of timed, coloured sections and
 * an optional parsed Trip. It is built either from a Trip, which yields one section per segment,
 * or from the JSON that toJson writes. In the JSON case the Trip stays null until loadConnection
 * finds raw data, first in a cloud preference keyed by safeKey and then in a local cache keyed by
 * identifier. The departure and arrival time getters prefer the Trip and fall back to the first
 * and last sections. Equality and hashing rest only on the identifier, which the JSON constructor
 * sets before it checks the owner's journey list.
 */
package de.rendavia.mticket.response;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single journey, which is a user-selected connection.
 *
 */
public class Journey {
    /**
     * Owning profile; it supplies the context, the journey list and the cache key prefix used
     * below.
     */
    final UserProfile parent;

    private LocationItem departureLocation;
    private LocationItem arrivalLocation;
    private List<JourneySection> sections;
    private String identifier;
    private boolean highlighted;
    private boolean pinned;
    private boolean notificationClosed;
    private boolean local;

    /**
     * Key of the cloud preference that loadConnection reads; it is -1 until set and is written to
     * JSON as a string.
     */
    int safeKey = -1;

    /**
     * Set by the Trip constructor; after the JSON constructor it stays null until loadConnection
     * succeeds.
     */
    Trip connection;

    /**
     * Constructs a new Journey based on a given parsed Connection and the
     * original query.
     */
    public Journey(UserProfile parent, TalnolorContext context, LocationItem arrivalLocation, LocationItem departureLocation, Trip conn) {
        this.parent = parent;
        local = false;
        // The trip's source becomes the identifier, which equals and hashCode depend on.
        identifier = conn.getSource();
        this.arrivalLocation = arrivalLocation;
        this.departureLocation = departureLocation;

        sections = new LinkedList<>();
        connection = conn;

        // Colour table keyed by product type; when it is missing, or has no entry for a segment,
        // that section gets FFFFFF.
        Hashtable colors = TalnolorTexts.loadProperties(context, "haf_productcolors_sub");
        for (int i = 0; i < conn.getSegmentCount(); i++) {
            String color = "FFFFFF";
            if (colors != null) {
                Object c = colors.get(conn.getProductType(i));
                color = c == null ? "FFFFFF" : c.toString();
            }
            // JourneySection takes arrival before departure, so the segment's end value is passed
            // first; each value is combined with the trip date by fromDaysAndHhmm and stored as
            // local milliseconds.
            JourneySection section = new JourneySection(parent,
                    DateTimeUtil.fromDaysAndHhmm(conn.getDate(), conn.getEndIndexAt(i)).getLocalMillis(),
                    DateTimeUtil.fromDaysAndHhmm(conn.getDate(), conn.getStartIndex(i)).getLocalMillis(),
                    color
            );
            sections.add(section);
        }
    }

    /**
     * Constructs a new Journey from a given JSON-String.
     *
     * @throws JSONException
     */
    public Journey(UserProfile parent, String json, boolean pinned) throws JSONException {
        this.parent = parent;
        safeKey = -1;
        // The pinned argument sets the local flag; the pinned field itself is left false here.
        local = pinned;

        // update sections
        sections = new LinkedList<>();
        try {
            JSONObject jo = new JSONObject(json);

            setIdentifier(jo.getString("identifier"));
            // A missing safeKey yields -1, and a non-numeric one makes the whole parse fail.
            safeKey = Integer.parseInt(jo.optString("safeKey", "-1"));
            setNotificationClosed(jo.optBoolean("notificationClosed", false));
            // contains compares by identifier, which is set just above, so the flag is true only
            // when the owner's list holds no journey with this identifier; the arrival line below
            // computes the same flag.
            setDepartureLocation(UserProfile.parseLocation(parent.context, jo.getJSONObject("departureLocation"), !parent.journeys.contains(this)));
            setArrivalLocation(UserProfile.parseLocation(parent.context, jo.getJSONObject("arrivalLocation"), parent.journeys.contains(this) ? false : true));

            // Each stored section carries arrival and departure milliseconds and a hex colour
            // string, in the layout toJson writes.
            JSONArray secs = jo.getJSONArray("sections");
            for (int i = 0; i < secs.length(); i++) {
                JSONObject section = secs.getJSONObject(i);
                JourneySection sec = new JourneySection(parent,
                        section.getLong("arrival"),
                        section.getLong("departure"),
                        section.getString("color")
                );
                sections.add(sec);
            }

        } catch (Exception e) {
            // Any failure, including a missing required key or a bad safeKey, is reported as one
            // JSONException with a fixed message, and the cause is dropped.
            throw new JSONException("could not parse JSON-data");
        }
    }

    boolean isLocal() {
        return local;
    }

    void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Loads the reference connection of this journey.
     */
    public Trip loadConnection(TalnolorContext context) {
        // A connection that is already held is returned without any lookup.
        if (connection == null) {
            try {
                // The cloud preference is tried first; the cache entry under prefix.identifier is
                // the fallback.
                String str = CloudAccount.getPreference("" + safeKey);
                if (str == null) {
                    str = RecordStoreCache.open(context, "TALNOLOR_CLOUD").getString(parent.cacheKeyPrefix + "." + identifier);
                }
                if (str != null) {
                    // The data found is written back to the cache, so a later load can still find
                    // it when the cloud preference returns null.
                    RecordStoreCache.open(context, "TALNOLOR_CLOUD").putString(parent.cacheKeyPrefix + "." + identifier, str);
                    connection = ConnectionParser.parseFirstConnection(str, context, -1, true);
                }
            } catch (CloudException e) {
            }
        }

        // Null when neither source had data or when a CloudException was thrown and swallowed.
        return connection;
    }

    public Trip getConnection() {
        return connection;
    }

    /**
     * Gets the safekey of the journey.
     */
    public int getSafeKey() {
        return safeKey;
    }

    /**
     * Sets the safekey of the journey.
     */
    public void setSafeKey(int safeKey) {
        this.safeKey = safeKey;
    }

    /**
     * Returns the number of days the journey takes.
     */
    public int getDayCount() {
        // Needs at least one section; an empty list throws IndexOutOfBoundsException.
        DateTimeUtil dt1 = new DateTimeUtil(new Date(sections.get(0).getDeparture()));
        DateTimeUtil dt2 = new DateTimeUtil(new Date(sections.get(sections.size() - 1).getArrival()));

        // The result is the difference in getEpochMinutes between the first departure and the last
        // arrival.
        return dt2.getEpochMinutes() - dt1.getEpochMinutes();
    }

    public void setDepartureLocation(LocationItem departureLocation) {
        this.departureLocation = departureLocation;
    }

    public LocationItem getDepartureLocation() {
        return departureLocation;
    }

    public void setArrivalLocation(LocationItem arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public LocationItem getArrivalLocation() {
        return arrivalLocation;
    }

    /**
     * @return The unique identifier of this Connection.
     */
    public String getIdentifier() {
        return identifier;
    }

    private void setIdentifier(String newId) {
        identifier = newId;
    }

    public List<JourneySection> getSections() {
        return sections;
    }

    public DateTimeUtil getDepartureTime() {
        // With a Trip, the time comes from its date and its first segment's start value; otherwise
        // it comes from the first section's stored milliseconds.
        if (connection != null) {
            return DateTimeUtil.fromDaysAndHhmm(connection.getDate(), connection.getStartIndex(0));
        }
        return new DateTimeUtil(new Date(sections.get(0).getDeparture()));
    }

    public DateTimeUtil getArrivalTime() {
        if (connection != null) {
            // Uses the last segment's end value; without a Trip, the last section's arrival is
            // used instead.
            return DateTimeUtil.fromDaysAndHhmm(connection.getDate(), connection.getEndIndexAt(connection.getSegmentCount() - 1));
        }
        return new DateTimeUtil(new Date(sections.get(sections.size() - 1).getArrival()));
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setNotificationClosed(boolean closed) {
        notificationClosed = closed;
    }

    public boolean isNotificationClosed() {
        return notificationClosed;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof Journey) {
            Journey j = (Journey) obj;
            // Only identifiers are compared; a null identifier on this side throws
            // NullPointerException.
            result = getIdentifier().equals(j.getIdentifier());
        }

        return result;
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    /**
     * Creates a JSON-String representation of this journey.
     */
    public String toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("identifier", getIdentifier());
            result.put("notificationClosed", isNotificationClosed());
            result.put("departureLocation", UserProfile.locationToJson(parent.context, getDepartureLocation()));
            result.put("arrivalLocation", UserProfile.locationToJson(parent.context, getArrivalLocation()));
            // Written as a string because the JSON constructor reads it with optString and then
            // parseInt.
            result.put("safeKey", "" + safeKey);

            JSONArray secs = new JSONArray();

            // Sections keep their list order; the highlighted, pinned and local flags are not
            // written.
            for (JourneySection section : getSections()) {
                JSONObject item = new JSONObject();
                item.put("departure", section.getDeparture());
                item.put("arrival", section.getArrival());
                item.put("color", section.color);
                secs.put(item);
            }

            result.put("sections", secs);

        } catch (JSONException e) {
            // no-op
        }
        // If a put throws JSONException, the object built up to that point is returned.
        return result.toString();
    }
}
