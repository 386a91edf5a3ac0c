/*
 * Lists the card types, each with a string value; Gson maps them by their serialized names, and
 * fromValue maps them through a table that is built once when the class loads.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum IdentityCardType {


    @SerializedName("CREDIT_CARD")
    CREDIT_CARD("CREDIT_CARD"),
    @SerializedName("BAHN_CARD")
    BAHN_CARD("BAHN_CARD"),
    @SerializedName("EC_CARD")
    EC_CARD("EC_CARD"),
    @SerializedName("ID_CARD")
    ID_CARD("ID_CARD"),
    @SerializedName("BAHN_BONUS_CARD")
    BAHN_BONUS_CARD("BAHN_BONUS_CARD"),
    // Serialized under the same name as CREDIT_CARD.
    @SerializedName("CREDIT_CARD")
    OTHER_CREDIT_CARD("OTHER_CREDIT_CARD"),
    @SerializedName("SEPA")
    SEPA("SEPA");
    private final String value;
    /**
     * Filled in the static block and not in the constructor, because the enum constants are built
     * before this static field is set, so the map would still be null inside the constructor.
     */
    private static Map<String, IdentityCardType> constants = new HashMap<>();

    static {
        for (final IdentityCardType c : values()) {
            constants.put(c.value, c);
        }
    }

    IdentityCardType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Looks up by the value string, not by the serialized name, so fromValue("OTHER_CREDIT_CARD")
     * returns its own constant. Unknown or null input throws IllegalArgumentException.
     */
    public static IdentityCardType fromValue(String value) {
        final IdentityCardType constant = constants.get(value);
        if (constant == null) {
            throw new IllegalArgumentException(value);
        } else {
            return constant;
        }
    }

}
