package de.rendavia.mticket.response;

import de.rendavia.mticket.model.JsonValueMap;

import java.lang.reflect.Type;

/**
 * Deserializes JSON objects into JsonValueMap objects.
 */
public final class JsonValueMapDeserializer implements JsonDeserializer2 {
    @Override
    public final Object deserialize(JsonElement2 jsonElement, Type type, JsonDeserializationContext2 context) {
        if (jsonElement.isJsonNull()) {
            return null;
        }
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException2("Expected object, found " + jsonElement);
        }
        return JsonMapper.jsonObjectToMap(jsonElement.getAsJsonObject(), new JsonValueMap());
    }
}
