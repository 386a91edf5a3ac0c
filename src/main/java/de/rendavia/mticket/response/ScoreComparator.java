/*
 * Orders trips by ascending leg price. Each price is computed from the sorter's current sort mode
 * and the owning screen's context, query and price config, and equal prices compare as 0.
 */
package de.rendavia.mticket.response;

import java.util.Comparator;

/**
 * Compares connections by price.
 */
class ScoreComparator implements Comparator {
    final ConnectionSorter owner;

    /**
     * Constructor.
     */
    ScoreComparator(ConnectionSorter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareScores((Trip) o1, (Trip) o2);
    }

    public int compareScores(Trip a, Trip b) {
        return TalnolorUtils.calculateLegPrice(a, owner.owner.talnolorContext, owner.owner.journeyQuery, owner.sortMode, owner.owner.priceConfig
        ) - TalnolorUtils.calculateLegPrice(b, owner.owner.talnolorContext, owner.owner.journeyQuery, owner.sortMode, owner.owner.priceConfig
        );
    }
}
