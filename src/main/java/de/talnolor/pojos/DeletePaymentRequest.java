package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Deletes a stored payment means, by its token.
 */
public class DeletePaymentRequest extends BaseCloudRequest {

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
