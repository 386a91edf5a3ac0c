package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "countup_security_method": counts up from the purchase, or shows the warn time.
 */
public class TicketHeaderContentCountUp extends TicketHeaderContentCount {

    @SerializedName("use_warn_time")
    private boolean useWarnTime;

    public boolean isUseWarnTime() {
        return useWarnTime;
    }
}
