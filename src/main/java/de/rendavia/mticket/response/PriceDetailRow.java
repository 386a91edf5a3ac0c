/*
 * Holds one display row's icon, label, value and note. The adapter passes -1 as iconRes to mean no
 * icon.
 */
package de.rendavia.mticket.response;

class PriceDetailRow {

    int iconRes = -1;
    String label;
    String value;
    String note;

    public PriceDetailRow(int aIconRes, String aLabel, String aValue, String aNote) {
        iconRes = aIconRes;
        label = aLabel;
        value = aValue;
        note = aNote;
    }

}
