/*
 * Holds one section's arrival and departure milliseconds and a hex colour string kept without the
 * leading #.
 */
package de.rendavia.mticket.response;

import android.graphics.Color;

/**
 * Represents a Section inside a Journey.
 *
 */
public class JourneySection {
    final UserProfile parent;

    public long arrival;
    public long departure;

    public String color;

    public JourneySection(UserProfile parent, long arrival, long departure, String color) {
        super();
        this.parent = parent;
        this.arrival = arrival;
        this.departure = departure;
        this.color = color;
    }

    public int getArgbColor() {
        // The # is added before parsing and the alpha byte is forced to ff, so FFFFFF gives opaque
        // white.
        return 0xff000000 | Color.parseColor("#" + color);
    }

    public long getArrival() {
        return arrival;
    }

    public long getDeparture() {
        return departure;
    }
}
