package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the tickets of a booking: one Base64 PNG image per mobile ticket. RC 0 means
 * success.
 */
public class AbrufResponse {

    @Expose
    private int RC;

    @Expose
    private List<String> motData = new ArrayList<>();

    public int getRC() {
        return RC;
    }

    public List<String> getMotData() {
        return motData;
    }
}
