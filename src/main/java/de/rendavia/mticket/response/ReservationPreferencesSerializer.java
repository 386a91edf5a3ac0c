/*
 * Gson serializer that writes ReservationPreferences with a fresh default Gson, then removes area,
 * coachType and location when their getters return -1. ProxyApiClient registers it for booking
 * requests, so those keys reach the server only when set.
 */
package de.rendavia.mticket.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.talnolor.pojos.ReservationPreferences;

import java.lang.reflect.Type;

class ReservationPreferencesSerializer implements JsonSerializer<ReservationPreferences> {
    final ProxyApiClient owner;

    ReservationPreferencesSerializer(ProxyApiClient owner) {
        this.owner = owner;
    }

    @Override
    public JsonElement serialize(ReservationPreferences preferences, Type typeOfSrc, JsonSerializationContext context) {
        return serializeWithoutDefaults(preferences, typeOfSrc, context);
    }

    // Drops the fields still holding the unset value -1.
    public JsonElement serializeWithoutDefaults(ReservationPreferences preferences, Type typeOfSrc, JsonSerializationContext context) {
        // A separate Gson is used because serializing through the context would call this
        // serializer again; it also does not apply the outer Gson's Expose filter.
        JsonObject prefsJSON = (JsonObject) new Gson().toJsonTree(preferences);

        if (preferences.getArea() == -1)
            prefsJSON.remove("area");

        if (preferences.getCoachType() == -1)
            prefsJSON.remove("coachType");

        if (preferences.getLocation() == -1)
            prefsJSON.remove("location");

        return prefsJSON;
    }
}
