/*
 * Each constant carries its vendor code, which serves both as its Gson name and as its toString. A
 * static map built once from values() turns a code back into its constant.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Credit card vendors. The value is the vendor's type code (see the haf_creditcard_vendors array).
 */
public enum CreditCardType {
    @SerializedName("VISA")
    VISA("VISA"),
    @SerializedName("MASTERCARD")
    MASTERCARD("MASTERCARD"),
    @SerializedName("AMERICAN_EXPRESS")
    AMERICAN_EXPRESS("AMERICAN_EXPRESS"),
    @SerializedName("DINERS_CLUB")
    DINERS_CLUB("DINERS_CLUB"),
    @SerializedName("JCB")
    JCB("JCB");

    private final String value;

    /**
     * The static block fills this map after every constant exists, so each code is present. If two
     * constants shared a value, the later one would win.
     */
    private static Map<String, CreditCardType> constants = new HashMap<>();

    static {
        for (final CreditCardType c : values()) {
            constants.put(c.value, c);
        }
    }

    CreditCardType(String value) {
        this.value = value;
    }

    /**
     * Returns the code rather than the constant name, although for these constants the two happen
     * to be the same, for example "AMERICAN_EXPRESS".
     */
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * An unknown value or null throws IllegalArgumentException.
     */
    public static CreditCardType fromValue(String value) {
        // The lookup is exact and case-sensitive, so "visa" is unknown and throws.
        final CreditCardType constant = constants.get(value);
        if (constant == null) {
            throw new IllegalArgumentException(value);
        }
        return constant;
    }
}
