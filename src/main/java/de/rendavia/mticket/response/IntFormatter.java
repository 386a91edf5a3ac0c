package de.rendavia.mticket.response;

/**
 * Turns a picker value into the text shown for it.
 */
public interface IntFormatter {
    String format(int value);
}
