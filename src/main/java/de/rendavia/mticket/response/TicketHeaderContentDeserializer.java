/*
 * Chooses the header-content class from the JSON object's "type" string, then lets Gson fill that
 * class from the same JSON. Each recognised type maps to one class. "inherit" returns an empty
 * inheritance object without reading other fields, and "animated_image" is parsed by a separately
 * built Gson. Unknown types, a missing or non-primitive type and non-object input all yield null.
 */
package de.rendavia.mticket.response;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImageAnimated;
import de.rendavia.mticket.model.ticket.TicketHeaderContentInheritance;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;

import java.lang.reflect.Type;

public final class TicketHeaderContentDeserializer implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("type")) {
                if (jsonObject.get("type").isJsonPrimitive()) {
                    // Comparison is case-sensitive, so "Text" does not match.
                    String type = jsonObject.get("type").getAsString();
                    if (type.equals("inherit")) {
                        // Created directly, so any further fields on an inherit entry are ignored.
                        return new TicketHeaderContentInheritance();
                    }
                    else if (type.equals("text")) {
                        return context.deserialize(json, TicketHeaderContentText.class);
                    }
                    else if (type.equals("color")) {
                        return context.deserialize(json, TicketHeaderContentColor.class);
                    }
                    else if (type.equals("gradient_color")) {
                        return context.deserialize(json, TicketHeaderContentGradient.class);
                    }
                    else if (type.equals("analog_clock")) {
                        return context.deserialize(json, TicketHeaderContentAnalogClock.class);
                    }
                    else if (type.equals("image")) {
                        return context.deserialize(json, TicketHeaderContentImage.class);
                    }
                    else if (type.equals("animated_image")) {
                        // A fresh Gson is built on each call so that any
                        // TicketHeaderAnimationParams value inside the image resolves to its
                        // linear or circular class. It carries only that one adapter, not those
                        // registered on the Gson that invoked this method.
                        GsonBuilder builder = new GsonBuilder();
                        builder.registerTypeAdapter(TicketHeaderAnimationParams.class,
                                     new TicketHeaderAnimationParamsDeserializer());
                        return builder
                                       .create()
                                       .fromJson(json,
                                               TicketHeaderContentImageAnimated.class);
                    }
                    else if (type.equals("countdown_security_method")) {
                        // The countdown and countup types end in "_security_method"; any other
                        // spelling falls through to null.
                        return context.deserialize(json,
                                            TicketHeaderContentCountDown.class);
                    }
                    else if (type.equals("countup_security_method")) {
                        return context.deserialize(json,
                                            TicketHeaderContentCountUp.class);
                    }
                }
            }
        }
        // Callers receive null for unrecognised content such as {"type":"video"}, rather than an
        // exception.
        return null;
    }
}
