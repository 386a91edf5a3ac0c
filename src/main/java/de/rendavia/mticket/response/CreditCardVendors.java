/*
 * Loads the card vendors from a string array resource, each entry split on '=' into type code,
 * label, number pattern and code length, kept in four parallel arrays that share one index.
 * findTypeByNumber tests a number against the patterns in array order, and the other lookups map
 * between labels, type codes and indexes.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CreditCardType;

public class CreditCardVendors {

    private String[] labels;
    private String[] typeCodes;
    private String[] patterns;
    private int[] codeLengths;

    /**
     * Reads the list of credit card vendors known to the app.
     *
     * @param host provide application context
     */
    public CreditCardVendors(final TalnolorContext host) {
        // read the credit card vendor names and attributes
        String[] vendors = host.getContext().getResources().getStringArray(R.array.haf_creditcard_vendors);
        // setup the list of names and codes
        typeCodes = new String[vendors.length];
        labels = new String[vendors.length];
        patterns = new String[vendors.length];
        codeLengths = new int[vendors.length];
        for (int i = 0; i < vendors.length; i++) {
            String vendor = vendors[i];
            // type code, label, number pattern and code length
            String[] vendorSpec = TextUtils.split(vendor, "=");
            // Missing parts default to empty strings and the length to 3: an entry with only a
            // code and a label fills the first two fields and leaves the pattern empty.
            typeCodes[i] = vendorSpec != null && vendorSpec.length > 0 ? vendorSpec[0].trim() : "";
            labels[i] = vendorSpec != null && vendorSpec.length > 1 ? vendorSpec[1].trim() : "";
            patterns[i] = vendorSpec != null && vendorSpec.length > 2 ? vendorSpec[2].trim() : "";
            // A non-numeric fourth part makes Integer.parseInt throw, which aborts construction.
            codeLengths[i] = vendorSpec != null && vendorSpec.length > 3 ? Integer.parseInt(vendorSpec[3].trim()) : 3;
        }
    }

    public CreditCardType findTypeByNumber(final String number) {
        CreditCardType type = null;
        for (int i = 0; i < patterns.length; i++) {
            // The first matching pattern wins, so order in the resource decides overlaps; matches
            // needs the whole number to fit the regex, and an empty pattern matches only an empty
            // number.
            if (number.matches(patterns[i])) {
                type = CreditCardType.fromValue(typeCodes[i]);
                break;
            }
        }
        return type;
    }

    public String typeCodeForLabel(final String label) {
        for (int i = 0; i < labels.length; i++) {
            // Labels compare exactly, case included; null is returned when no label matches.
            if (labels[i].equals(label)) {
                return typeCodes[i];
            }
        }
        return null;
    }

    public String labelForTypeCode(final String typeCode) {
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCode.equals(typeCodes[i])) {
                return labels[i];
            }
        }
        return null;
    }

    public int getCount() {
        return labels != null ? labels.length : 0;
    }

    public String getLabel(final int index) {
        return labels != null ? labels[index] : "";
    }

    public CreditCardType getType(final int index) {
        return typeCodes != null ? CreditCardType.fromValue(typeCodes[index]) : null;
    }

    public int indexOfLabel(final String label) {
        for (int i = 0; i < labels.length; i++) {
            if (label != null && label.equals(labels[i])) {
                return i;
            }
        }
        return -1;
    }
}
