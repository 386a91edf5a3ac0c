package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Reply to a stored payment means: the token to pay with.
 */
public class SavePaymentDataResponse extends BaseCloudResponse {

    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
