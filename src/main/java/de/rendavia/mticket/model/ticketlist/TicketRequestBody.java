package de.rendavia.mticket.model.ticketlist;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.EosRequestBody;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.response.BackendRegistry;
import de.rendavia.mticket.response.NfcUtils;
import de.rendavia.mticket.response.TicketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the ticket request: the tickets wanted, by bare id or by full identification, and
 * whether templates (and Aztec content) come along or only the meta data.
 */
public class TicketRequestBody extends EosRequestBody {

    @SerializedName("ticket_ids")
    private List<String> ticketIds = new ArrayList<String>();

    @SerializedName("ticket_identifications")
    private List<TicketReference> ticketIdentifications = new ArrayList<TicketReference>();

    @SerializedName("include_template")
    private boolean includeTemplate;

    @SerializedName("include_aztec_content")
    private boolean includeAztecContent;

    public void addTicketIdentification(TicketIdentification identification) {
        ticketIdentifications.add(new TicketReference(identification));
    }

    public void setTicketIdentifications(List<TicketIdentification> identifications) {
        ticketIdentifications = TicketUtils.toTicketReferences(identifications);
    }

    public void setTicketIds(List<String> ticketIds) {
        this.ticketIds = ticketIds;
    }

    /**
     * Aztec content is asked for with the template only where the backend supports it and the
     * device has NFC.
     */
    public void setIncludeTemplate(Context context, boolean includeTemplate) {
        this.includeTemplate = includeTemplate;
        this.includeAztecContent = includeTemplate && BackendRegistry.getActiveBackend().isAztecSupported()
                && NfcUtils.isNfcAvailable(context);
    }

    /**
     * Bare ids need a login; identifications with a customer code don't.
     */
    public boolean allowsAnonymous() {
        return (ticketIds == null || ticketIds.isEmpty()) && allHaveCustomerCode(ticketIdentifications);
    }

    static boolean allHaveCustomerCode(List<TicketReference> identifications) {
        if (identifications == null || identifications.isEmpty()) {
            return false;
        }
        for (TicketReference identification : identifications) {
            String code = identification.getCustomerCode();
            if (code == null || code.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
