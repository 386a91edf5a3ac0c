package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Stores a payment means; without a user token it is kept for this booking only.
 */
public class SavePaymentDataRequest extends BaseCloudRequest {

    @Expose
    private BaseCardData data;

    @Expose
    private String userToken;

    public void setData(BaseCardData data) {
        this.data = data;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
