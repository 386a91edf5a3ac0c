package de.rendavia.mticket.response;

import java.lang.reflect.Type;

public final class IntegerSerializer implements JsonSerializer2 {
    @Override
    public final JsonElement2 serialize(Object source, Type typeOfSource, JsonSerializationContext2 context) {
        Integer value = (Integer) source;
        return new JsonPrimitive(value);
    }

}
