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

	/**
	 * Two hex digits per byte, in either case: "0aff" gives {10, -1}. An odd length or a non-hex
	 * digit throws an IllegalArgumentException.
	 */
	public static byte[] decode(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit");
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}
}
