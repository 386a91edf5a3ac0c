/*
 * Immutable pairing of a label with a duration in milliseconds.
 */
package de.rendavia.mticket.response;

public class TimedLabel {

    final String label;
    final long durationMs;

    TimedLabel(String label, long durationMs) {
        this.label = label;
        this.durationMs = durationMs;
    }
}
