/*
 * Carries a ticket's meta data as Gson reads it and answers time questions against the server
 * clock. The validity and display checks cut ServerTime's milliseconds to whole seconds and
 * compare them with the stored second values. The purchase-offset helpers go the other way: they
 * turn a server time into a device clock time, so it can be compared with
 * System.currentTimeMillis. Equality and hashing both go through the toString inherited from
 * BaseModel, so the two always agree.
 */
package de.rendavia.mticket.model.ticket;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.BaseModel;
import de.rendavia.mticket.response.ServerTime;

/**
 * Signed meta data of a ticket, stored in the ticket_meta table. All times are seconds since the
 * epoch in server time. Host, backend key and the template flag are local and not part of the
 * signed JSON.
 */
public class TicketMeta extends BaseModel implements TicketIdentification {

    @SerializedName("meta_id")
    private String metaId;

    @SerializedName("purchase_id")
    private String purchaseId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("anonymous")
    private boolean anonymous;

    @SerializedName("customer_code")
    private String customerCode;

    @SerializedName("vu_name")
    private String vuName;

    @SerializedName("vu_role")
    private String vuRole;

    @SerializedName("validity_begin")
    private long validityBegin;

    @SerializedName("validity_end")
    private long validityEnd;

    @SerializedName("display_valid_end")
    private long displayValidEnd;

    @SerializedName("display_ticket_template_end")
    private long displayTicketTemplateEnd;

    @SerializedName("valid_datetime_string")
    private String validDatetimeString;

    @SerializedName("distribution_method")
    private String distributionMethod;

    @SerializedName("purchase_datetime")
    private long purchaseDatetime;

    /**
     * Marked transient, so Gson neither reads nor writes it. Callers must set it, like backendKey
     * and hasTemplate, after parsing.
     */
    private transient String host;

    private transient String backendKey;

    private transient boolean hasTemplate;

    /**
     * Integer division truncates, so 12,345,999 ms gives 12,345 s, and a second counts as reached
     * only once it has fully begun.
     */
    private static long serverSeconds(Context context) {
        return ServerTime.getServerTimeMillis(context) / 1000;
    }

    public boolean isNotYetValid(Context context) {
        // Strict less-than: at exactly validityBegin the ticket already counts as valid.
        return serverSeconds(context) < validityBegin;
    }

    public boolean isExpired(Context context) {
        // validityEnd is exclusive, so the ticket is expired from that second on. If the field
        // stayed 0 because the key was missing, any positive server time counts as expired.
        return serverSeconds(context) >= validityEnd;
    }

    public boolean isValidNow(Context context) {
        // True only in the half-open range from validityBegin up to but not including validityEnd;
        // if begin is not before end, it is never true.
        return !isNotYetValid(context) && !isExpired(context);
    }

    /**
     * The ticket may no longer be shown once its template display period has ended.
     */
    public boolean isDisplayExpired(Context context) {
        // Independent of validityEnd, so a ticket may still be shown after it has expired, or stop
        // being shown before then; the same >= makes the end second itself already past.
        return serverSeconds(context) >= displayTicketTemplateEnd;
    }

    /**
     * The purchase time, or the purchase time plus warnTime seconds, as a device clock time in
     * milliseconds.
     */
    public long getOffsetMillis(Context context, int warnTime, boolean sincePurchase) {
        // When sincePurchase is true, warnTime is ignored. Example: purchase at 1,000 s with
        // warnTime 60 and sincePurchase false gives 1,060,000 ms.
        long serverMillis = (purchaseDatetime + (sincePurchase ? 0 : warnTime)) * 1000;
        // Subtracting ServerTime's offset moves the server value onto the device clock; with an
        // offset of 5,000 ms the example above becomes 1,055,000 ms.
        return serverMillis - ServerTime.getServerTimeOffset(context);
    }

    /**
     * True once warnTime seconds have passed since the purchase.
     */
    public boolean isAfterPurchaseOffset(Context context, int warnTime) {
        // Compares device time with a value already on the device clock, so no further server time
        // lookup is needed; at exactly that millisecond the result is already true.
        return System.currentTimeMillis() >= getOffsetMillis(context, warnTime, false);
    }

    /**
     * Two metas are equal when their signed JSON content is equal.
     */
    @Override
    public boolean equals(Object o) {
        // Compares toString output, so everything that output contains must match; instanceof also
        // admits subclasses of TicketMeta.
        return o instanceof TicketMeta && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Built from the same string as equals, so equal metas always hash alike.
        return toString().hashCode();
    }

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    /**
     * The ticket id is the purchase id.
     */
    @Override
    public String getTicketId() {
        // Backed by purchaseId; metaId is a separate value and never stands in for the ticket id.
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    @Override
    public String getHost() {
        // Satisfies HostIdentification from the transient field, so it is null until setHost is
        // called.
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public boolean hasTemplate() {
        return hasTemplate;
    }

    public void setHasTemplate(boolean hasTemplate) {
        this.hasTemplate = hasTemplate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getVuName() {
        return vuName;
    }

    public void setVuName(String vuName) {
        this.vuName = vuName;
    }

    public String getVuRole() {
        return vuRole;
    }

    public void setVuRole(String vuRole) {
        this.vuRole = vuRole;
    }

    public long getValidityBegin() {
        return validityBegin;
    }

    public void setValidityBegin(long validityBegin) {
        this.validityBegin = validityBegin;
    }

    public long getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(long validityEnd) {
        this.validityEnd = validityEnd;
    }

    public long getDisplayValidEnd() {
        return displayValidEnd;
    }

    public void setDisplayValidEnd(long displayValidEnd) {
        this.displayValidEnd = displayValidEnd;
    }

    public long getDisplayTicketTemplateEnd() {
        return displayTicketTemplateEnd;
    }

    public void setDisplayTicketTemplateEnd(long displayTicketTemplateEnd) {
        this.displayTicketTemplateEnd = displayTicketTemplateEnd;
    }

    public String getValidDatetimeString() {
        return validDatetimeString;
    }

    public void setValidDatetimeString(String validDatetimeString) {
        this.validDatetimeString = validDatetimeString;
    }

    public String getDistributionMethod() {
        return distributionMethod;
    }

    public void setDistributionMethod(String distributionMethod) {
        this.distributionMethod = distributionMethod;
    }

    public long getPurchaseDatetime() {
        return purchaseDatetime;
    }

    public void setPurchaseDatetime(long purchaseDatetime) {
        this.purchaseDatetime = purchaseDatetime;
    }
}
