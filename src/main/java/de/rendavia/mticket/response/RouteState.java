/*
 * Shared selection state for a round trip: the chosen outbound and return trips, each with the
 * combiner, request and index it was chosen from, plus a fixed-origin flag. Both indices start at
 * -1 and the flag at false.
 */
package de.rendavia.mticket.response;

public class RouteState
{
    public Trip origin;
    public ConnectionCombiner originTime;
    public JourneyRequest originMode;
    public Trip destination;
    public ConnectionCombiner destinationTime;
    public JourneyRequest destinationMode;
    public int originIndex;
    public int destinationIndex;
    public boolean originFixed;

    public RouteState()
    {
        originIndex = -1;
        destinationIndex = -1;
        originFixed = false;
    }

    /**
     * Tests the request, not the trip, so a state with a destination request but no chosen
     * destination trip does not count as missing.
     */
    public boolean isDestinationMissing()
    {
        return destinationMode == null;
    }

    /**
     * True while no connection has been chosen for either leg.
     */
    public boolean isEmpty()
    {
        return origin == null && destination == null;
    }
}
