/*
 * Request holding one user token over BaseCloudRequest; setUserToken stores it and geUserToken
 * returns it unchanged.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class ViewUserPaymentDataRequest extends BaseCloudRequest {
    @Expose
    private String userToken;

    public ViewUserPaymentDataRequest() {
    }

    public String geUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
