package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Header content "gradient_color": a background gradient through the given colors.
 */
public class TicketHeaderContentGradient extends TicketHeaderContent {

    @SerializedName("colors")
    private List<String> colors = new ArrayList<String>();

    public List<String> getColors() {
        return colors;
    }
}
