package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.response.GsonProvider;

/**
 * A ticket as the ticket service sends it and the ticket table stores it: meta and template are
 * signed JSON strings, parsed on demand. Host, purchase id and backend key are set locally.
 */
public class Ticket {

    @SerializedName("ticket_id")
    private String ticketId;

    @SerializedName("meta")
    private String meta;

    @SerializedName("meta_signature")
    private String metaSignature;

    @SerializedName("template")
    private String template;

    @SerializedName("template_signature")
    private String templateSignature;

    @SerializedName("certificate")
    private String certificate;

    @SerializedName("aztec_content")
    private String aztecContent;

    private transient String host;

    private transient String purchaseId;

    private transient String backendKey;

    /**
     * @return the parsed meta, or null when the ticket has none
     */
    public TicketMeta getParsedMeta() {
        return meta == null ? null : GsonProvider.getGson().fromJson(meta, TicketMeta.class);
    }

    /**
     * @return the parsed template, or null when the ticket has none (e.g. metadata only)
     */
    public TicketTemplate getParsedTemplate() {
        return template == null ? null : GsonProvider.getGson().fromJson(template, TicketTemplate.class);
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getMetaSignature() {
        return metaSignature;
    }

    public void setMetaSignature(String metaSignature) {
        this.metaSignature = metaSignature;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplateSignature() {
        return templateSignature;
    }

    public void setTemplateSignature(String templateSignature) {
        this.templateSignature = templateSignature;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getAztecContent() {
        return aztecContent;
    }

    public void setAztecContent(String aztecContent) {
        this.aztecContent = aztecContent;
    }
}
