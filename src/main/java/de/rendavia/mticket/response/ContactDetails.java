/*
 * Public name and phone fields with no logic; both start null.
 */
package de.rendavia.mticket.response;

public class ContactDetails {
    public String name;
    public String phone;
}
