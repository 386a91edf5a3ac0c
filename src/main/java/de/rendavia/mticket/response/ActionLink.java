/*
 * Public label and url pair with no logic; both stay null until assigned.
 */
package de.rendavia.mticket.response;

public class ActionLink {
    public String label;
    public String url;
}
