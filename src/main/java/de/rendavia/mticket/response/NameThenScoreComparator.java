/*
 * Orders trips alphabetically by label. Trips with equal labels are ordered by the difference of
 * their leg prices, computed with the sorter's current sort mode and the owning screen's context,
 * query and price config.
 */
package de.rendavia.mticket.response;

import java.util.Comparator;

/**
 * Compares connections first by label and then by price.
 */
class NameThenScoreComparator implements Comparator {
    final ConnectionSorter owner;

    /**
     * Constructor.
     */
    NameThenScoreComparator(ConnectionSorter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareConnections((Trip) o1, (Trip) o2);
    }

    public int compareConnections(Trip a, Trip b) {
        if (!a.getLabel().equals(b.getLabel())) {
            return a.getLabel().compareTo(b.getLabel());
        }
        // The cheaper trip sorts first: for prices 120 and 90 the result is 30, so b comes before
        // a.
        return TalnolorUtils.calculateLegPrice(a, owner.owner.talnolorContext, owner.owner.journeyQuery, owner.sortMode, owner.owner.priceConfig) -
                TalnolorUtils.calculateLegPrice(b, owner.owner.talnolorContext, owner.owner.journeyQuery, owner.sortMode, owner.owner.priceConfig);
    }
}
