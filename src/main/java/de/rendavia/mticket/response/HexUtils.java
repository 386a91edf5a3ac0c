package de.rendavia.mticket.response;

import java.io.UnsupportedEncodingException;

public class HexUtils {
    private static final byte[] HEX_DIGITS = {(byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4',
            (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'};

    // Since all methods in this class are static, private constructor
    // avoids instantiation
    private HexUtils() {

    }

	/**
	 * Two lowercase hex digits per byte, high nibble first, so byte -1 gives v=255 and "ff". Empty
	 * input gives "". Returns null only if UTF-8 is unavailable.
	 */
	public static String toHexString(byte[] data) {
		String hex = null;
		byte[] result = new byte[2 * data.length];

		int index = 0;

		for (byte b : data) {
			int v = b & 0xff;

			result[index++] = HEX_DIGITS[v >>> 4];
			result[index++] = HEX_DIGITS[v & 0xF];
		}
		try {
			hex = new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppLogger.warnWithStackTrace(HexUtils.class.getSimpleName(), e.getMessage(), e);
		}
		return hex;
	}
}
