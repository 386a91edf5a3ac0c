/*
 * Public record of one trip's summary: names, times, counts, texts and flags. Only the trip is set
 * at construction, so numbers start at zero, booleans at false and strings at null.
 */
package de.rendavia.mticket.response;

public class TripDetails {
    public String category;
    public int number;
    public int size;
    public int duration;
    public String startName;
    public String endName;
    public String startTime;
    public String endTime;
    public int count;
    public boolean active;
    public String code;
    public String text;
    public String altText;
    public String remark;
    public String operator;
    public int id;
    public boolean selected;
    public boolean valid;
    public String product;
    public String message;
    final Trip connection;

    public TripDetails(Trip connection) {
        this.connection = connection;
    }
}
