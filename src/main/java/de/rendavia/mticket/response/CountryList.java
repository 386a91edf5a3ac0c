package de.rendavia.mticket.response;

import android.content.Context;

import de.talnolor.android.qixxit.R;

/**
 * Parallel arrays: codes[i] and names[i] describe the same country.
 */
public class CountryList {

    private String[] codes;
    private String[] names;

    /**
     * Reads the list of payment countries.
     *
     * @param context android context to pull text resource from
     */
    public CountryList(final Context context) {
        // read the country names and codes
        String[] countries = context.getResources().getStringArray(R.array.haf_payment_countries);
        // setup the list of names and codes
        codes = new String[countries.length];
        names = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            String code = countries[i];
            // name and code separated by '='
            int pos = code.indexOf('=');
            if (pos >= 0) {
                codes[i] = code.substring(pos + 1).trim();
                names[i] = code.substring(0, pos).trim();
            }
        }
    }

    public int getCount() {
        return codes != null ? codes.length : 0;
    }

    public String getCode(final int index) {
        return codes[index];
    }

    public String getName(final int index) {
        return names[index];
    }

    /**
     * A null name never matches and returns -1.
     */
    public int indexOfName(final String name) {
        for (int i = 0; i < names.length; i++) {
            if (name != null && name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
