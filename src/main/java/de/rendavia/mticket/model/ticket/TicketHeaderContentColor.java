/*
 * Holds the color string of a "color" header slot, which TicketHeaderView parses with
 * ViewUtils.parseColor and sets as the whole header background.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "color": a plain background color.
 */
public class TicketHeaderContentColor extends TicketHeaderContent {

    @SerializedName("color")
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
