package de.rendavia.mticket.response;

/**
 * A train found near the user's position: its name and direction, the stops it is between, and
 * its departure (day and hhmm) from the previous stop. The train stops screen loads its run from
 * these.
 */
public class JourneyInfo extends Connection {
    private final String name;
    private final int previousStop;
    private final int nextStop;
    private final int departure;
    private final String direction;

    public JourneyInfo(String name, int previousStop, int nextStop, int day, int departure, String direction) {
        this.name = name;
        this.previousStop = previousStop;
        this.nextStop = nextStop;
        this.days = day;
        this.departure = departure;
        this.direction = direction;
    }

    @Override
    public String getTrainText(int section) {
        return name;
    }

    @Override
    public String getTrainLabel(int section, int index) {
        return name;
    }

    @Override
    public String getDirection(int section) {
        return direction;
    }

    @Override
    public int getDepartureCode(int section) {
        return departure;
    }

    @Override
    public int getStopEvaId(int section) {
        return previousStop;
    }

    @Override
    public int getStopSeq(int section) {
        return nextStop;
    }
}
