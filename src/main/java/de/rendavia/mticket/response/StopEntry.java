/*
 * Holds a stop's name, time text and platform for a trip, all set from the constructor arguments.
 */
package de.rendavia.mticket.response;

public class StopEntry {
    public String platform;
    public String time;
    public String name;
    final Trip connection;

    public StopEntry(Trip connection, String name, String time, String platform) {
        this.connection = connection;
        this.name = name;
        this.time = time;
        this.platform = platform;
    }
}
