package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Animation "linear": the image moves "horizontal" or "vertical", in mode "repeat" or
 * "repeat_mirrored".
 */
public class TicketHeaderAnimationParamsLinear extends TicketHeaderAnimationParams {

    @SerializedName("direction")
    private String direction;

    @SerializedName("mode")
    private String mode;

    public String getDirection() {
        return direction;
    }

    public String getMode() {
        return mode;
    }
}
