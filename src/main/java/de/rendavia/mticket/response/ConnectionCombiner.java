/*
 * Groups trips by owner key and, for each group, collects provider names and region names from
 * trips whose URL or currency differs from a reference trip. addConnection feeds the groups,
 * setPrimary fixes the reference, and the find methods and getMergedValues read the groups back.
 * clearAll empties each group's lists but keeps the groups and their primaries in the table.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class ConnectionCombiner {
	private Hashtable<String, ConnectionGroup> groups = new Hashtable<String, ConnectionGroup>();

	public void clearAll() {
		for (ConnectionGroup group : groups.values()) {
			group.lineNames.clear();
			group.stopNames.clear();
			group.connections.clear();
		}
	}

	/**
	 * Returns true only when the trip has an owner and is not treated as the reference; the
	 * reference is the first trip of a new group, the primary, or, with no primary, the first trip
	 * into an empty group, and it adds no names.
	 */
	public boolean addConnection(Trip connection) {
		boolean added = false;
		String ownerKey = connection.getOwner();
		if (ownerKey != null) {
			ConnectionGroup group = groups.get(ownerKey);
			if (group == null) {
				group = new ConnectionGroup(this);
				groups.put(ownerKey, group);
				added = true;
			} else {
				if (group.primary != null) {
					if (connection == group.primary)
						added = true;
				} else {
					if (group.connections.isEmpty())
						added = true;
				}
			}
			if (!added) {
				String station = connection.getProvider();
				String url = connection.getUrl();
				Trip ref = group.primary;
				if (ref == null && !group.connections.isEmpty()) {
					ref = group.connections.get(0);
				}
				// A provider name is recorded once, and only if the trip's URL differs from the
				// reference's; a trip with the same URL as the primary adds nothing.
				if (station != null && url != null && !group.stopNames.contains(station)) {
					if (ref == null || !url.equals(ref.getUrl())) {
						group.stopNames.add(station);
					}
				}
				station = connection.getRegion();
				String product = connection.getCurrency();
				// The same rule applies to region names, compared by currency instead of URL.
				if (station != null && product != null && !group.lineNames.contains(station)) {
					if (ref == null || !product.equals(ref.getCurrency())) {
						group.lineNames.add(station);
					}
				}
			}
			if (!group.connections.contains(connection)) {
				group.connections.add(connection);
			}
		}
		return ownerKey != null && !added;
	}

	public List<Trip> findCandidates(Trip reference, boolean useUrl) {
		return collectCandidates(reference, true, useUrl);
	}

	public List<Trip> findConnectionsFor(Trip connection) {
		return collectCandidates(connection, false, true);
	}

	/**
	 * The reference is always the first element; with excludeReference false every group trip is
	 * appended, so the reference appears twice if it is also in the group.
	 */
	private List<Trip> collectCandidates(Trip reference, final boolean excludeReference, boolean useUrl) {
		LinkedList<Trip> result = new LinkedList<Trip>();
		result.add(reference);
		String ownerKey = reference.getOwner();
		if (ownerKey != null) {
			ConnectionGroup group = groups.get(ownerKey);
			if (group != null) {
				for (Trip candidate : group.connections) {
					boolean skip = false;
					if (excludeReference) {
						// Each candidate is checked against every trip already in the result, so
						// it is dropped when its URL (or currency) is null or matches the
						// reference or an earlier accepted candidate, which keeps one trip per
						// distinct value.
						for (Trip existing : result) {
							if (useUrl) {
								if (candidate.getUrl() == null
										|| (existing.getUrl() != null && existing.getUrl().equals(candidate.getUrl()))) {
									skip = true;
								}
							} else {
								if (candidate.getCurrency() == null
										|| (existing.getCurrency() != null && existing.getCurrency().equals(
												candidate.getCurrency()))) {
									skip = true;
								}
							}
						}
					}
					if (!skip) {
						result.add(candidate);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the group's own list, so changes to it change the group; returns null when the owner
	 * is null or has no group.
	 */
	public List<String> getMergedValues(Trip connection, boolean stopsList) {
		String ownerKey = connection.getOwner();
		List<String> mergedList = null;
		if (ownerKey != null) {
			ConnectionGroup group = groups.get(ownerKey);
			if (group != null) {
				mergedList = stopsList ? group.stopNames : group.lineNames;
			}
		}
		return mergedList;
	}

	public void setPrimary(Trip connection) {
		// addConnection runs before the primary is set, so the trip is still compared against the
		// old reference and may add names; with a null owner nothing is set.
		addConnection(connection);
		String ownerKey = connection.getOwner();
		if (ownerKey != null) {
			ConnectionGroup group = groups.get(ownerKey);
			if (group != null) {
				group.primary = connection;
			}
		}
	}
}
