package de.rendavia.mticket.response;

/**
 * A connection whose stops carry their own times and coordinates.
 */
public abstract class JourneyDetails extends Connection {

    /**
     * Stop status -2 marks a time that is cancelled, on arrival and departure alike.
     */
    public static boolean isCancelledTime(int status, boolean departure) {
        return status == -2;
    }
}
