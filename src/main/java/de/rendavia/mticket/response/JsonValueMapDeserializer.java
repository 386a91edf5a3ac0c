/*
 * Gson deserializer that fills a new JsonValueMap from a JSON object through
 * JsonMapper.jsonObjectToMap. JSON null yields null, and any array or primitive is rejected with a
 * JsonParseException that quotes the element.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.rendavia.mticket.model.JsonValueMap;

import java.lang.reflect.Type;

/**
 * Deserializes JSON objects into JsonValueMap objects.
 */
public final class JsonValueMapDeserializer implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        // Null is checked first because a JsonNull is not an object and would otherwise be
        // rejected below.
        if (jsonElement.isJsonNull()) {
            return null;
        }
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException("Expected object, found " + jsonElement);
        }
        return JsonMapper.jsonObjectToMap(jsonElement.getAsJsonObject(), new JsonValueMap());
    }
}
