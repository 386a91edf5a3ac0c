package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "animated_image": a template image moved as the animation params say.
 */
public class TicketHeaderContentImageAnimated extends TicketHeaderContentImage {

    @SerializedName("animation")
    private TicketHeaderAnimationParams animation;

    public TicketHeaderAnimationParams getAnimation() {
        return animation;
    }
}
