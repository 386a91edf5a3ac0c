package de.rendavia.mticket.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Writes an org.json object into gson output as the JSON object it holds.
 */
final class JsonObjectSerializer implements JsonSerializer<JSONObject> {
    @Override
    public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonParser.parseString(src.toString());
    }
}
