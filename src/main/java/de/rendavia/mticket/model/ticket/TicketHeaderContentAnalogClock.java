package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "analog_clock": an analog clock in the given color.
 */
public class TicketHeaderContentAnalogClock extends TicketHeaderContent {

    @SerializedName("color")
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
