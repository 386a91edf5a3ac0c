/*
 * Picks the concrete animation-parameter class from a JSON object's "type" field. "linear" and
 * "circular" are deserialized into their matching classes through the context. A non-object, a
 * missing or non-primitive type, or any other value yields null.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;

import java.lang.reflect.Type;

public final class TicketHeaderAnimationParamsDeserializer implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("type")) {
                if (jsonObject.get("type").isJsonPrimitive()) {
                    // Matching is exact and case-sensitive; a numeric type such as 1 is read as
                    // the string "1" and so returns null.
                    String type = jsonObject.get("type").getAsString();
                    if (type.equals("linear")) {
                        return context.deserialize(json, TicketHeaderAnimationParamsLinear.class);
                    }
                    if (type.equals("circular")) {
                        return context.deserialize(json, TicketHeaderAnimationParamsCircular.class);
                    }
                }
            }
        }
        return null;
    }
}
