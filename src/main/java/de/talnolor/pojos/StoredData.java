/*
 * Wraps one stored card or document for Gson: its data, a token, a preferred flag, a version
 * number and two IdentityCardType values.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class StoredData {

    /**
     * Typed as BaseCardData, so any subclass such as SEPACardData fits here.
     */
    @Expose
    private BaseCardData data;
    @Expose
    private Integer interVersion;
    /**
     * Boxed Boolean and Integer fields stay null when unset, so callers must check before
     * unboxing.
     */
    @Expose
    private Boolean preferred;
    @Expose
    private String token;
    @Expose
    private IdentityCardType idcType;
    @Expose
    private IdentityCardType payType;

    public BaseCardData getData() {
        return data;
    }

    public void setData(BaseCardData data) {
        this.data = data;
    }

    public Integer getInterVersion() {
        return interVersion;
    }

    public void setInterVersion(Integer interVersion) {
        this.interVersion = interVersion;
    }

    public Boolean getPreferred() {
        return preferred;
    }

    public void setPreferred(Boolean preferred) {
        this.preferred = preferred;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public IdentityCardType getIdcType() {
        return idcType;
    }

    public void setIdcType(IdentityCardType idcType) {
        this.idcType = idcType;
    }

    public IdentityCardType getPayType() {
        return payType;
    }

    public void setPayType(IdentityCardType payType) {
        this.payType = payType;
    }
}
