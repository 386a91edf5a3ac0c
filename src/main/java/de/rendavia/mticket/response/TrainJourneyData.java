package de.rendavia.mticket.response;

/**
 * A connection that loads the stops of its trains itself, so screens show them without a
 * separate stopover request.
 */
public abstract class TrainJourneyData extends Connection {

    /**
     * Stop status -2 marks a stop the train does not serve, on arrival and departure alike.
     */
    public static boolean isStopCancelled(int status, boolean departure) {
        return status == -2;
    }

    public abstract void load(TalnolorContext context);
}
