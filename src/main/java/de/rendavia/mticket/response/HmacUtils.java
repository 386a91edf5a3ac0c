/*
 * Signs a string with HMAC-SHA512 and returns the result as lowercase hex.
 */
package de.rendavia.mticket.response;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    private static final String TAG = HmacUtils.class.getSimpleName();

    // Since all methods in this class are static, private constructor
    // avoids instantiation
    private HmacUtils() {

    }

    /**
     * The key and the data are both turned into bytes with the platform default charset, so a
     * matching signature elsewhere needs the same encoding. HexUtils.toHexString turns the 64-byte
     * MAC into 128 hex characters. On any of the caught exceptions the error is logged and the
     * empty string is returned.
     */
    public static String computeHmacSha512(final String data, final String client_secret) {
		String result = "";
		try {
            final byte[] keyBytes = client_secret.getBytes();
            final SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA512");
            final Mac hmacSHA512 = Mac.getInstance("HmacSHA512");
            hmacSHA512.init(signingKey);
            final byte[] rawHmac = hmacSHA512.doFinal(data.getBytes());
			result = HexUtils.toHexString(rawHmac);
		} catch (IllegalArgumentException e1) {
			AppLogger.error(TAG, "IllegalArgumentException in getHmacSha512(): " + e1.getMessage());
        } catch (NoSuchAlgorithmException e1) {
			AppLogger.error(TAG, "NoSuchAlgorithmException in getHmacSha512(): " + e1.getMessage());
        } catch (InvalidKeyException e1) {
			AppLogger.error(TAG, "InvalidKeyException in getHmacSha512(): " + e1.getMessage());
        } catch (IllegalStateException e1) {
			AppLogger.error(TAG, "IllegalStateException in getHmacSha512(): " + e1.getMessage());
		}

		return result;
	}

}
