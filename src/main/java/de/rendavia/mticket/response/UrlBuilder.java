/*
 * Assembles request URLs from a scheme, host, document path and a table of query parameters, and
 * offers static helpers for percent-encoding, decoding and filling language placeholders. Callers
 * create it with a server and path, add parameters, then call toUrl or toUrlString;
 * TrainSearchLoader passes the result through applyLanguage before fetching. Parameters live in a
 * Hashtable, so a repeated key replaces the earlier value and their order in the URL follows the
 * table's enumeration, not insertion order.
 */
package de.rendavia.mticket.response;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class UrlBuilder {
	private String host;
	private String documentPath;
	/**
	 * Default scheme when the host carries none.
	 */
	private String scheme = "http";
	private boolean secure = false;
	private Hashtable params = new Hashtable();

	public UrlBuilder(String host, String documentPath) {
		this.host = host;
		this.documentPath = documentPath;
		if (host != null && host.contains("://")) {
			this.scheme = host.substring(0, host.indexOf("://"));
			this.host = this.host.replace(this.scheme, "").replace("://", "");
		}
	}

	public UrlBuilder(String scheme, String host, String documentPath) {
		this(host, documentPath);
		// An explicit scheme overrides one parsed from the host.
		this.scheme = scheme;
	}

	public final void addParam(String key, String value) {
		this.params.put(key, value);
	}

	public final void removeParam(String key) {
		this.params.remove(key);
	}

	/**
	 * A flag parameter has an empty value, which toUrlString writes as the bare key.
	 */
	public final void addFlagParam(String key) {
		this.params.put(key, "");
	}

	public final String toUrlString(boolean useUtf8) {
		Enumeration e = this.params.keys();
		StringBuffer out = new StringBuffer(scheme);
		out.append("://");
		// With a null host only the scheme, "://" and the path are written; otherwise a '/' is
		// inserted when the path does not start with one.
		if (this.host != null) {
			out.append(this.host);
			if (this.documentPath.charAt(0) != '/') {
				out.append("/");
			}
		}
		out.append(this.documentPath);
		if (this.params.size() > 0) {
			out.append('?');
		}
		// Each key and non-empty value is encoded, and every pair, the last included, is followed
		// by '&'. Example: a=1 and flag f give "?a=1&f&" in table order.
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = (String) this.params.get(key);
			out.append(encodeString(key, useUtf8));
			if (value.length() > 0) {
				out.append('=');
				out.append(encodeString(value, useUtf8));
			}
			out.append('&');
		}
		return out.toString();
	}

	public final String toUrl() {
		return toUrlString(false);
	}

	/**
	 * Replaces the language placeholders in the URL by the configured language keys.
	 */
	public static String applyLanguage(TalnolorContext context, String url) {
		// Each token below is replaced only at its first occurrence and only when found after
		// index 0; when getText returns the key itself, a default language is used and a console
		// notice is printed.
		if (url != null) {
			String LANG_TOKEN = "<LANG>";
			int index = url.indexOf(LANG_TOKEN);
			if (index > 0) {
				String lang = TalnolorTexts.getText("CNF_LANG_KEY");
				if (lang.equals("CNF_LANG_KEY")) {
					lang = "e";
					System.out.println("Kein CNF_LANG_KEY definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + LANG_TOKEN.length());
			}
			String LANG2_TOKEN = "<LANG2>";
			index = url.indexOf(LANG2_TOKEN);
			if (index > 0) {
				String lang = TalnolorTexts.getText("CNF_LANG_KEY2");
				if (lang.equals("CNF_LANG_KEY2")) {
					lang = "en";
					System.out.println("Kein CNF_LANG_KEY2 definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + LANG2_TOKEN.length());
			}
			// The percent-encoded form is handled too, because encodeString turns '<' and '>' into
			// "%3c" and "%3e".
			String ENCODED_LANG2_TOKEN = "%3cLANG2%3e";
			index = url.indexOf(ENCODED_LANG2_TOKEN);
			if (index > 0) {
				String lang = TalnolorTexts.getText("CNF_LANG_KEY2");
				if (lang.equals("CNF_LANG_KEY2")) {
					lang = "en";
					System.out.println("Kein CNF_LANG_KEY2 definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + ENCODED_LANG2_TOKEN.length());
			}
			String LANGB2_TOKEN = "<LANGB2>";
			index = url.indexOf(LANGB2_TOKEN);
			if (index > 0) {
				// <LANGB2> reads the separate CNF_LANGB_KEY2 text, with the same fallback as
				// <LANG2>.
				String lang = TalnolorTexts.getText("CNF_LANGB_KEY2");
				if (lang.equals("CNF_LANGB_KEY2")) {
					lang = "en";
					System.out.println("Kein CNF_LANG_KEY2 definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + LANGB2_TOKEN.length());
			}
			String ENCODED_LANGB2_TOKEN = "%3cLANGB2%3e";
			index = url.indexOf(ENCODED_LANGB2_TOKEN);
			if (index > 0) {
				String lang = TalnolorTexts.getText("CNF_LANGB_KEY2");
				if (lang.equals("CNF_LANGB_KEY2")) {
					lang = "en";
					System.out.println("Kein CNF_LANG_KEY2 definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + ENCODED_LANGB2_TOKEN.length());
			}
			String LANG3_TOKEN = "<LANG3>";
			index = url.indexOf(LANG3_TOKEN);
			if (index > 0) {
				String lang = TalnolorTexts.getText("CNF_LANG_KEY3");
				if (lang.equals("CNF_LANG_KEY3")) {
					lang = "eng";
					System.out.println("Kein CNF_LANG_KEY3 definiert!");
				}
				url = url.substring(0, index) + lang + url.substring(index + LANG3_TOKEN.length());
			}
			// OnlineUrlConfig resolves the URL as the last step; a null url skips all of this and
			// is returned as null.
			url = OnlineUrlConfig.getInstance(context).resolveUrl(url);
		}
		return url;
	}

	public static final String encode(String txt) {
		return encodeString(txt, false);
	}

	/**
	 * Percent-encodes reserved and non-ASCII characters; the bytes are taken as UTF-8 if requested.
	 */
	public static final String encodeString(String txt, boolean useUtf8) {
		StringBuffer encoded = new StringBuffer();
		byte[] bytes = null;
		if (useUtf8) {
			try {
				bytes = txt.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Without UTF-8, or if that charset is unavailable, StringUtils.getBytes supplies
				// the bytes.
				bytes = StringUtils.getBytes(txt);
			}
		} else {
			bytes = StringUtils.getBytes(txt);
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 255 maps the signed byte to 0..255, so bytes of non-ASCII characters
			// land in the encoded range.
			char ch = (char) (bytes[i] & 255);
			// Encoded are space, #$%&, `, /, :;<=>?@, [\]^ and every byte from '{' up; toHexString
			// writes lowercase hex, so space gives "%20" and byte 0xE9 gives "%e9".
			if (ch == ' ' || ((ch >= '#' && ch <= '&') || ch == '`' || ch == '/' || ((ch >= ':' && ch <= '@') || ((ch >= '[' && ch <= '^') || (ch >= '{' && ch <= 255))))) {
				encoded.append("%").append(Integer.toHexString(ch));
			} else {
				encoded.append(ch);
			}
		}
		return encoded.toString();
	}

	public static final String decode(String urlencoded) {
		int i;
		// Each loop step consumes at least one character and writes one byte, so the string length
		// bounds the byte count.
		byte[] bs = new byte[urlencoded.length()];
		int j = 0;
		for (i = 0; i < bs.length; i++) {
			// A '%' and the next two characters become one byte; "a%20b" yields the bytes a,
			// space, b.
			if (urlencoded.charAt(i) == '%') {
				bs[j] = (byte) Integer.parseInt(new StringBuilder(String.valueOf(urlencoded.charAt(i + 1))).append(urlencoded.charAt(i + 2)).toString(), 16);
				i++;
				i++;
			} else if (urlencoded.charAt(i) < 256) {
				bs[j] = (byte) (urlencoded.charAt(i) & 255);
			} else {
				// Characters above 255 become '?'.
				bs[j] = (byte) 63;
			}
			j++;
		}
		// Only the j bytes actually written are passed to StringUtils.convert.
		byte[] utfb = new byte[j];
		for (i = 0; i < j; i++) {
			utfb[i] = bs[i];
		}
		return StringUtils.convert(utfb);
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isSecure() {
		return this.secure;
	}

	public void addVersion(TalnolorContext context) {
		// Adds the app version under "androidversion", then the device parameters from
		// TalnolorUtils.
		addParam("androidversion", TalnolorUtils.getVersionName(context));
		TalnolorUtils.addDeviceParams(context, this);
	}
}
