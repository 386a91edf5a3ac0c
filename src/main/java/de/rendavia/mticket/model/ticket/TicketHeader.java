package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header of a ticket template: a global compilation and the ones that replace its parts while the
 * ticket is valid, in its warn period, not yet valid or invalid.
 */
public class TicketHeader {

    @SerializedName("global")
    private TicketHeaderCompilation global;

    @SerializedName("valid")
    private TicketHeaderCompilation valid;

    @SerializedName("warn")
    private TicketHeaderCompilation warn;

    @SerializedName("future")
    private TicketHeaderCompilation future;

    @SerializedName("invalid")
    private TicketHeaderCompilation invalid;

    @SerializedName("warn_time")
    private int warnTime;

    /**
     * @return true when no compilation is set
     */
    public boolean isEmpty() {
        return global == null && valid == null && warn == null && future == null && invalid == null;
    }

    public TicketHeaderCompilation getGlobal() {
        return global;
    }

    public void setGlobal(TicketHeaderCompilation global) {
        this.global = global;
    }

    public TicketHeaderCompilation getValid() {
        return valid;
    }

    public TicketHeaderCompilation getWarn() {
        return warn;
    }

    public void setWarn(TicketHeaderCompilation warn) {
        this.warn = warn;
    }

    public TicketHeaderCompilation getFuture() {
        return future;
    }

    public void setFuture(TicketHeaderCompilation future) {
        this.future = future;
    }

    public TicketHeaderCompilation getInvalid() {
        return invalid;
    }

    /**
     * @return seconds after the purchase at which the warn compilation applies
     */
    public int getWarnTime() {
        return warnTime;
    }
}
