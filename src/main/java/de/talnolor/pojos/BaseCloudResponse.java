package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Reply of the secure cloud; status code 0 means success.
 */
public class BaseCloudResponse {

    @Expose
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
