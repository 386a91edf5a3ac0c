package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "image": the template param with the given key, a Base64 image.
 */
public class TicketHeaderContentImage extends TicketHeaderContent {

    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
