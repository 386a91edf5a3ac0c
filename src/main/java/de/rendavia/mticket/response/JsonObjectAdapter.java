/*
 * Converts a gson element to an org.json object by printing it as JSON text and parsing that
 * again.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Reads a JSON object of gson input into an org.json object.
 */
final class JsonObjectAdapter implements JsonDeserializer<JSONObject> {
    @Override
    public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            // Text that is not a JSON object, such as an array, fails in org.json and is rethrown
            // as gson's parse error.
            throw new JsonParseException(e);
        }
    }
}
