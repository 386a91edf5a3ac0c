package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Makes a stored payment means the preferred one, by its token.
 */
public class SetPreferredPaymentRequest extends BaseCloudRequest {

    @Expose
    private String token;

    @Expose
    private String userToken;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
