package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request signature of the ticket backend (X-Api-Signature) is an HMAC-SHA512 in lower-case hex. */
@RunWith(RobolectricTestRunner.class)
public class HmacUtilsTest {

    @Test
    public void signsWithHmacSha512InHex() {
        // RFC 4231, test case 2
        assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737",
                HmacUtils.computeHmacSha512("what do ya want for nothing?", "Jefe"));
    }
}
