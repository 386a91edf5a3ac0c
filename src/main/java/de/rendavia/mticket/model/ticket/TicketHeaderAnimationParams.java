package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of a header image animation; "type" selects linear or circular
 * (TicketHeaderAnimationParamsDeserializer). Speed is in dp or degrees per second.
 */
public abstract class TicketHeaderAnimationParams {

    @SerializedName("speed")
    private int speed;

    @SerializedName("switched")
    private boolean switched;

    public int getSpeed() {
        return speed;
    }

    /**
     * @return true when the animation runs the other way round
     */
    public boolean isSwitched() {
        return switched;
    }
}
