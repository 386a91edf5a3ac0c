/*
 * Public fare fields with no logic; every Integer and the currency start null.
 */
package de.rendavia.mticket.response;

public class FareInfo {
    public Integer adults;
    public Integer bikes;
    public Integer children;
    public String currency;
    public Integer seniors;
    public Integer students;
    public Integer total;
}
