/*
 * Delivers a UserProfile together with whether it was loaded.
 */
package de.rendavia.mticket.response;

public interface ResultCallback {
    void onResult(UserProfile result, boolean wasLoaded);
}
