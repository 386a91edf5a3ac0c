/*
 * Holds one key and value pair of information tied to the trip passed at construction.
 */
package de.rendavia.mticket.response;

public class InfoItem {
    public String value;
    public String key;
    final Trip connection;

    public InfoItem(Trip connection, String key, String value) {
        this.connection = connection;
        this.key = key;
        this.value = value;
    }
}
