package de.rendavia.mticket.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;

import java.lang.reflect.Type;

/**
 * Writes an org.json array into gson output as the JSON array it holds.
 */
final class JsonArrayAdapter implements JsonSerializer<JSONArray> {
    @Override
    public JsonElement serialize(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonParser.parseString(src.toString());
    }
}
