package de.rendavia.mticket.response;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class ResponseHeaders {
    private Bundle bundle;

    /**
     * A header's values are joined with ", ": ["a", "b"] gives "a, b", and an empty list gives "".
     */
    public ResponseHeaders(Map<String, List<String>> headers) {
        bundle = new Bundle(headers.size());
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String s = "";
            for (String ss : entry.getValue()) {
                s += ss + ", ";
            }
            // Drops the separator left after the last value.
            if (s.endsWith(", ")) {
                s = s.substring(0, s.length() - 2);
            }
            bundle.putString(entry.getKey(), s);
        }
    }

    /**
     * Instantiates a new {@link ResponseHeaders}.
     *
     * @param bundle A bundle containing the HTTP headers.
     */
    public ResponseHeaders(Bundle bundle) {
        // The bundle is stored as given, so later changes to it show through here.
        this.bundle = bundle;
    }

    /**
     * Checks whether the header with the given {@code name} exists in the
     * underlying {@code bundle}.
     *
     * @param name The name of the header to check.
     * @return {@code true} if the header with the given {@code name} exists,
     * {@code false} otherwise.
     */
    public final boolean containsHeader(String name) {
        // Bundle keys are case-sensitive, so the name must match the stored header name exactly.
        return bundle.containsKey(name);
    }

    /**
     * Returns the value of the given header from the underlying {@code bundle}.
     *
     * @param name The name of the header to retrieve.
     * @return The value of the given header or {@code null} if it doesn't exist.
     */
    public final String getHeader(String name) {
        return bundle.getString(name);
    }

    /**
     * Logs this {@link ResponseHeaders} with the given {@code tag} at the
     * verbose level.
     *
     * @param tag The tag to log the headers with.
     */
    public final void logHeaders(String tag) {
        for (String key : bundle.keySet()) {
            AppLogger.verbose(tag, key + ": " + bundle.getString(key));
        }
    }

    public final Bundle getBundle() {
        // Returns the internal bundle itself; callers that change it change these headers.
        return bundle;
    }
}
