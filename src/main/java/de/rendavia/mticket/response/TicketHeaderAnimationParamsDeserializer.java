package de.rendavia.mticket.response;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;

import java.lang.reflect.Type;

/**
 * Chooses the concrete class by the "type" field. Anything other than exactly "linear" or
 * "circular", a missing or non-primitive type, or a non-object returns null.
 */
public final class TicketHeaderAnimationParamsDeserializer implements JsonDeserializer2 {
    @Override
    public final Object deserialize(JsonElement2 json,
                                    Type typeOfT,
                                    JsonDeserializationContext2 context) {
        if (json.isObject()) {
            JsonObject2 jsonObject = json.getAsObject();
            if (jsonObject.has("type")) {
                if (jsonObject.get("type").isPrimitive()) {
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
