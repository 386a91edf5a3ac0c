/*
 * Pairs a departure and an arrival location with the product filter in force for a search, and
 * converts this set to and from JSON. The JSON constructor seeds the products from the same two
 * resource arrays as the preferences class, then overrides them with the stored entries. equals
 * compares the two locations' query strings and the product maps, not object identity.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.content.res.TypedArray;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds up to two LocationItems, to be used for either a search-query or as the
 * generating location and destination of a Journey instance.
 *
 */
public class JourneyQuery {
    final UserProfile parent;

    private LocationItem departureLocation;
    private LocationItem arrivalLocation;

    /**
     * Keys are upper-case product codes in memory and lower-case in JSON.
     */
    private Map<String, Boolean> products;

    public JourneyQuery(UserProfile parent, LocationItem departureLocation, LocationItem arrivalLocation, Map<String, Boolean> products) {
        super();
        this.parent = parent;
        this.departureLocation = departureLocation;
        this.arrivalLocation = arrivalLocation;
        this.products = products;
    }

    public JourneyQuery(UserProfile parent, String json) throws JSONException {
        this.parent = parent;
        // Defaults are filled first so that stored entries override them; when the array lengths
        // differ, only stored entries are used.
        Map<String, Boolean> products = new HashMap<>();

        Resources res = parent.context.getContext().getResources();
        TypedArray bstatus = res.obtainTypedArray(R.array.haf_prodfilter_toggle_status);
        String[] bkeys = res.getStringArray(R.array.haf_prodfilter_toggle_key);

        if (bkeys.length == bstatus.length()) {
            for (int i = 0; i < bkeys.length; i++) {
                products.put(bkeys[i], bstatus.getBoolean(i, true));
            }
        }
        bstatus.recycle();

        try {
            JSONObject jo = new JSONObject(json);
            // Both locations are optional in the JSON, so a missing one reaches parseLocation as
            // null; the last argument is false for departure and true for arrival.
            setDepartureLocation(UserProfile.parseLocation(parent.context, jo.optJSONObject("departureLocation"), false));
            setArrivalLocation(UserProfile.parseLocation(parent.context, jo.optJSONObject("arrivalLocation"), true));
            // products is required; without it the parse fails and reaches the catch below.
            JSONObject prod = jo.getJSONObject("products");
            for (Iterator<String> iter = prod.keys(); iter.hasNext(); ) {
                String k = iter.next();
                // An entry that cannot be read as a boolean defaults to true.
                products.put(k.toUpperCase(), prod.optBoolean(k, true));
            }
            setProducts(products);

        } catch (Exception e) {
            // Every failure becomes one JSONException with a fixed message, and the cause is
            // dropped.
            throw new JSONException("could not parse JSON-data");
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof JourneyQuery) {
            JourneyQuery q = (JourneyQuery) obj;
            // A null location on either side throws NullPointerException.
            result = getArrivalLocation().getQuery().equals(q.getArrivalLocation().getQuery())
                    && getDepartureLocation().getQuery().equals(q.getDepartureLocation().getQuery())
                    && TalnolorUtils.mapsEqual(getProducts(), q.getProducts());
        }

        return result;
    }

    /**
     * @return arrivalLocation
     */
    public LocationItem getArrivalLocation() {
        return arrivalLocation;
    }

    /**
     * Sets the arrival-location of this journey.
     *
     * @param location
     */
    public void setArrivalLocation(LocationItem location) {
        this.arrivalLocation = location;
    }

    /**
     * @return departureLocation
     */
    public LocationItem getDepartureLocation() {
        return departureLocation;
    }

    /**
     * Sets the departure-location of this journey.
     *
     * @param loc
     */
    public void setDepartureLocation(LocationItem loc) {
        this.departureLocation = loc;
    }

    /**
     * Gets the products active during this Journey-search.
     */
    public Map<String, Boolean> getProducts() {
        return products;
    }

    /**
     * Sets the products that were active during the search of this Journey.
     *
     * @param products
     */
    public void setProducts(Map<String, Boolean> products) {
        this.products = products;
    }

    /**
     * Creates a JSON-String representation of this journey query.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("departureLocation", UserProfile.locationToJson(parent.context, getDepartureLocation()));
            result.put("arrivalLocation", UserProfile.locationToJson(parent.context, getArrivalLocation()));

            JSONObject prod = new JSONObject();
            // Keys are lower-cased here, matching the upper-casing on read.
            for (Map.Entry<String, Boolean> e : products.entrySet()) {
                prod.put(e.getKey().toLowerCase(), e.getValue());
            }
            result.put("products", prod);
        } catch (JSONException e) {
            // no-op
        }
        return result.toString();
    }

}
