/*
 * Two application kinds, each holding an integer code: handheld 0, wearable 1.
 */
package de.rendavia.mticket.response;

public enum ApplicationType {
    APPLICATION_TYPE_HANDHELD(0),
	APPLICATION_TYPE_WEARABLE(1);

    private final int value;

    private ApplicationType(int value) {
        this.value = value;
    }
    
}
