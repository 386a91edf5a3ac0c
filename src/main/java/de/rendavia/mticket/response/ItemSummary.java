/*
 * Public fields for one summary item; toString joins title, detail, note and price with " | " and
 * prints null for unset ones.
 */
package de.rendavia.mticket.response;

public class ItemSummary {
    public Integer code;
    public String detail;
    public String note;
    public Integer quantity;
    public Integer rank;
    public String title;
    public String price;

    @Override // java.lang.Object
    public String toString() {
        return this.title + " | " + this.detail + " | " + this.note + " | " + this.price;
    }
}
