/*
 * Gson serializer that casts the source to Integer and wraps it in a JSON number primitive; any
 * other source type throws ClassCastException.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class IntegerSerializer implements JsonSerializer {
    @Override
    public final JsonElement serialize(Object source, Type typeOfSource, JsonSerializationContext context) {
        Integer value = (Integer) source;
        return new JsonPrimitive(value);
    }

}
