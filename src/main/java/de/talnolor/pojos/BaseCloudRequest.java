/*
 * Common header of the cloud requests that DeletePaymentRequest, SavePaymentDataRequest and
 * SetPreferredPaymentRequest extend with their own fields. There are only setters: nothing here
 * reads the values back, so they leave the object only through its exposed fields.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Fields every request to the secure cloud carries: device, interface version and the app.
 */
public class BaseCloudRequest {

    @Expose
    private String dId;

    @Expose
    private int interVersion;

    @Expose
    private String platform;

    @Expose
    private String swName;

    @Expose
    private String swVersion;

    @Expose
    private String clientName;

    /**
     * The lower-case d follows the field name dId, so the setter is setdId rather than setDId.
     */
    public void setdId(String dId) {
        this.dId = dId;
    }

    public void setInterVersion(int interVersion) {
        this.interVersion = interVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSwName(String swName) {
        this.swName = swName;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
