package de.rendavia.mticket.response;

/**
 * Text preparation for request bodies.
 */
final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Writes every character above 127 as a JSON unicode escape (backslash, u, four hex digits), so
     * the body is plain ASCII and its length in bytes equals its length in characters.
     */
    static String escapeUnicode(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
