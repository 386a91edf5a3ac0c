package de.rendavia.mticket.model;

import com.google.gson.annotations.SerializedName;

/**
 * A named value, e.g. a parameter of a log message.
 */
public class KeyValueParam {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public KeyValueParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
