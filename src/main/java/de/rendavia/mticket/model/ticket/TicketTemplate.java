package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.BaseModel;

/**
 * The signed display template of a ticket: its pages, styles, header and images.
 */
public class TicketTemplate extends BaseModel {

    @SerializedName("purchase_id")
    private String purchaseId;

    @SerializedName("content")
    private TicketTemplateContent content;

    public String getPurchaseId() {
        return purchaseId;
    }

    public TicketTemplateContent getContent() {
        return content;
    }

    /**
     * Two templates are equal when their signed JSON content is equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TicketTemplate && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
