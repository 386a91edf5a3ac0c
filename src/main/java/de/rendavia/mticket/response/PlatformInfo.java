/*
 * Holds platform and track strings for a trip; both start null.
 */
package de.rendavia.mticket.response;

public class PlatformInfo {
    public String platform;
    public String track;
    final Trip connection;

    public PlatformInfo(Trip connection) {
        this.connection = connection;
    }
}
