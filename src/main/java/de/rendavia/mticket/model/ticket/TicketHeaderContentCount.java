package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the security count contents. schemata maps a threshold in seconds to a text pattern
 * (%d%, %HH%, %mm%, %ss% ...); schemata_default is used past the last threshold.
 */
public abstract class TicketHeaderContentCount extends TicketHeaderContent {

    @SerializedName("schemata")
    private Map<String, String> schemata = new HashMap<String, String>();

    @SerializedName("schemata_default")
    private String schemataDefault;

    public Map<String, String> getSchemata() {
        return schemata;
    }

    public String getSchemataDefault() {
        return schemataDefault;
    }
}
