package de.rendavia.mticket.response;

/**
 * Text colours (ARGB) of the connection list rows: left is the normal state, right the pressed
 * one, and the delay colours mark late, early and on-time departures.
 */
final class Colors {
    static final int PRIMARY = 0xFF212121;
    static final int SECONDARY = 0xFFFFFFFF;
    static final int DEFAULT_LEFT = PRIMARY;
    static final int DEFAULT_RIGHT = SECONDARY;
    static final int INFO_TEXT = 0xFF6E6E6E;
    static final int LATE = 0xFFC62828;
    static final int EARLY = 0xFF1565C0;
    static final int ON_TIME = 0xFF2E7D32;

    private Colors() {
    }
}
