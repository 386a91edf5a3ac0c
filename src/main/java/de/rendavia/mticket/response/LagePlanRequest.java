package de.rendavia.mticket.response;

/**
 * Parameters of a platform plan page: three display values, the plan's name (a station name or
 * a plan mapping) and where the plan data comes from.
 */
public class LagePlanRequest {
    final int x;
    final int level;
    final int size;
    final String name;
    final String source;

    public LagePlanRequest(int x, int level, int size, String name, String source) {
        this.x = x;
        this.level = level;
        this.size = size;
        this.name = name;
        this.source = source;
    }
}
