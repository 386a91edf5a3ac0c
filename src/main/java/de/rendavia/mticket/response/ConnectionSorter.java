package de.rendavia.mticket.response;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Sorts connections by label and price and marks the best ones.
 */
class ConnectionSorter {
    final ConnectionOverviewScreen owner;

    /**
     * Mode used by the last sort; -1 until the first sort runs.
     */
    int sortMode;

    /**
     * Whether the list is currently sorted
     */
    private boolean sorted;
    /**
     * List of connections - will be sorted on first access to connections
     */
    private List<Trip> connections;

    /**
     * Constructor.
     */
    ConnectionSorter(ConnectionOverviewScreen owner) {
        this.owner = owner;
        connections = new LinkedList<Trip>();
        sorted = true;
        sortMode = -1;
    }

    /**
     * Add a connection to this sorter.
     *
     * @param connection The connection.
     */
    public void addConnection(Trip connection) {
        connections.add(connection);
        sorted = false;
    }

    /**
     * Sort connections.
     */
    public void sortConnections() {
        // Mode 0 becomes 3 for logged-in users; the comparators read this field, not the owner's.
        sortMode = owner.sortMode;
        if (owner.sortMode == 0 &&
                CloudAccount.isLoggedIn()) {
            sortMode = 3;
        }

        // 1. mark everything as not expanded, not selectable and not checked
        for (Trip connection : connections) {
            // Flags are reset first so nothing from an earlier sort survives.
            connection.setExpanded(false);
            connection.setSelectable(false);
            connection.setChecked(false);
        }

        // 2. sort by label, then by price
        Collections.sort(connections, new NameThenScoreComparator(ConnectionSorter.this));

        // expand the first connection of each label
        String lastLabel = "";
        // Relies on the label sort: only the first, cheapest entry of each label run is expanded.
        for (Trip connection : connections) {
            if (!lastLabel.equals(connection.getLabel())) {
                lastLabel = connection.getLabel();
                connection.setExpanded(true);
            }
        }

        // sort connections by price
        Collections.sort(connections, new ScoreComparator(ConnectionSorter.this));

        // check the connections with the lowest mark, make those with the lowest score selectable
        Vector<Trip> bestMarkedConnections = new Vector<Trip>();
        Vector<Trip> bestScoredConnections = new Vector<Trip>();
        // Starting at MAX_VALUE lets the first eligible connection become best; ties are all kept.
        int bestMark = Integer.MAX_VALUE;
        double bestScore = Double.MAX_VALUE;
        for (Trip connection : connections) {
            // update mark
            if (connection.getMark() >= 0) {
                if (connection.getMark() == bestMark) {
                    bestMarkedConnections.add(connection);
                } else if (connection.getMark() < bestMark) {
                    bestMark = connection.getMark();
                    bestMarkedConnections.clear();
                    bestMarkedConnections.add(connection);
                }
            }

            // update score
            double score = scoreConnection(connection, owner.journeyQuery);
            // Only available connections with no notices at index 0 compete for the best score.
            if (score >= 0 && (connection.getFirstNotes(0) == null ||
                    connection.getFirstNotes(0).isEmpty())) {
                if (score == bestScore) {
                    bestScoredConnections.add(connection);
                } else if (score < bestScore) {
                    bestScoredConnections.clear();
                    bestScoredConnections.add(connection);
                    bestScore = score;
                }
            }

        }

        // Several connections can end up checked or selectable when they tie.
        for (Trip connection : bestMarkedConnections) {
            connection.setChecked(true);
        }

        for (Trip connection : bestScoredConnections) {
            connection.setSelectable(true);
        }

        sorted = true;
    }

    /**
     * Assigns numeric score to a connection depending on the settings.
     *
     * @param connection The connection.
     * @param query      The query object that may help to determine a score.
     * @return A numeric score, lower is better. Any negative value means connection is not available.
     */
    private double scoreConnection(Trip connection, RouteState query) {
        // The array is read at index 0 and 2; a null result falls through to change or merge info
        // below.
        int values[] = connection.findBestConnection();
        double score = 0.0;

        // With no query origin: first value in hundredths, halved, so 500 scores 2.5.
        if (values != null && (query == null || query.origin == null)) {
            score += values[0];
            score /= 100.0;
            score /= 2.0;
        } else {
            // Without origin connections only a positive first change value counts: 250 scores
            // 2.5, otherwise the score stays 0.
            if (query == null || query.origin == null || query.origin.getConnections() == null) {
                values = connection.getChangeInfo();
                if (values[0] > 0) {
                    score = values[0] / 100.0f;
                }
            } else {
                values = connection.mergeInfo(query.origin);
                score += values[0];
                score /= 100.0;
                score /= 2.0;
            }
        }

        // A missing array or a positive third value marks the connection unavailable.
        if (values == null || values[2] > 0) {
            score = -1.0;
        }

        return score;
    }

    /**
     * Returns a copy of all connections, sorting them first if needed.
     *
     * @return A vector of sorted connections
     */
    public Vector<Trip> getConnections() {
        // Resorts after additions or when the owner's mode differs from the one last sorted with.
        if (!sorted || sortMode != owner.sortMode) {
            sortConnections();
        }

        // A copy, so callers can change the list without touching the sorter's own.
        return new Vector<Trip>(connections);
    }
}
