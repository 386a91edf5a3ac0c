package de.rendavia.mticket.response;

/**
 * Wrapper for the various ways to ask for connections
 */
public class RouteDataProvider {

	private JourneyRequest request;

	/**
	 * This class requires a filled JourneyRequest to operate.
	 * 
	 * @param request
	 */
	public RouteDataProvider(JourneyRequest request) {
		super();
		this.request = request;
	}

	/**
	 * Returns true, iff there are additional connections after the current
	 * ones
	 */
	public boolean canLoadAfter() {
		// Request types 1 and 2 never page. Only the remaining type compares leg counts.
		if (request.getRequestType() == 2
				|| request.getRequestType() == 1) {
			return false;
		}
		int ownResults = OfflinePlanManager.getConnectionResult().getLegCount();
		// Later connections exist when the forward result holds more legs than the current result.
		return OfflinePlanManager.getForwardResult().getLegCount() > ownResults;
	}

	/**
	 * Returns true, iff there are additional connections before the current
	 * ones
	 */
	public boolean canLoadBefore() {
		if (request.getRequestType() == 2
				|| request.getRequestType() == 1) {
			return false;
		}
		int ownResults = OfflinePlanManager.getConnectionResult().getLegCount();
		return OfflinePlanManager.getBackwardResult().getLegCount() > ownResults;
	}

	/**
	 * Return the count of sections available for getSection.
	 * 
	 * @return the section count, or 0 if there is no result
	 */
	public int getCount() {
		if (request.getRequestType() == 2) {
			RoutePlan routePlan = OfflinePlanManager.getRouteCache();
			if (routePlan != null) {
				return (int) routePlan.getTotal();
			}
		} else if (request.getRequestType() == 1) {
			JourneyStops offlineTickets = OfflinePlanManager.getOfflineResult();
			if (offlineTickets != null) {
				// Offline results are capped at 50 sections even if more are found.
				return Math.min(offlineTickets.getCount(), 50);
			}
		} else {
			TripRef connections = OfflinePlanManager.getConnectionResult();
			if (connections != null) {
				return connections.getLegCount();
			}
		}
		return 0;
	}

	/**
	 * Return a reference to a section at the given index
	 * 
	 * @param index
	 * @return an adapter, which returns values for this section, or null if
	 *         there is no result
	 */
	public Connection getSection(int index) {
		if (request.getRequestType() == 2) {
			RoutePlan routePlan = OfflinePlanManager.getRouteCache();
			if (routePlan != null) {
				// Type 2 passes the secondary time, and a null value leaves the adapter's
				// day unset.
				return new TripSectionAdapter(routePlan, index, request.getSecondaryTime());
			}
		} else if (request.getRequestType() == 1) {
			JourneyStops offlineTickets = OfflinePlanManager.getOfflineResult();
			if (offlineTickets != null) {
				return new TripSectionAdapter(offlineTickets, index, request.getRequestTime());
			}
		} else {
			TripRef routePlan = OfflinePlanManager.getConnectionResult();
			if (routePlan != null) {
				LegRef section = routePlan.getLegAt(index);
				TripSectionAdapter connection = new TripSectionAdapter(section, index);
				// The leg handle is released once the adapter has read its values.
				section.release();
				return connection;
			}
		}
		return null;
	}

	/**
	 * Load a section for a given time
	 * 
	 * @param forTime
	 */
	public boolean loadSection(DateTimeUtil forTime) {
		// The time is stored on the request before the search, so the search uses it.
		request.setRequestTime(forTime);
		if (request.getRequestType() == 2) {
			OfflinePlanManager.searchConnections(request);
			RoutePlan routePlan = OfflinePlanManager.getRouteCache();
			if (routePlan != null && routePlan.getTotal() > 0) {
				return true;
			}
		} else if (request.getRequestType() == 1) {
			// The return value is ignored. Success is judged only from the result read afterwards.
			OfflinePlanManager.isOfflineRequest(request);
			JourneyStops offlineTickets = OfflinePlanManager.getOfflineResult();
			if (offlineTickets != null && offlineTickets.getCount() > 0) {
				return true;
			}
		} else {
			OfflinePlanManager.loadRoute(request);
			TripRef routePlan = OfflinePlanManager.getConnectionResult();
			if (routePlan != null && routePlan.getLegCount() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean loadSectionOrFallback(DateTimeUtil primary, DateTimeUtil fallback) {
		// Departure searches use the primary time, and arrival searches use the fallback.
		if (request.isDeparture()) {
			request.setRequestTime(primary);
		} else {
			request.setRequestTime(fallback);
		}
		if (request.getRequestType() == 2) {
			OfflinePlanManager.searchConnections(request);
			RoutePlan routePlan = OfflinePlanManager.getRouteCache();
			if (routePlan != null && routePlan.getTotal() > 0) {
				return true;
			}
		} else if (request.getRequestType() == 1) {
			OfflinePlanManager.isOfflineRequest(request);
			JourneyStops offlineTickets = OfflinePlanManager.getOfflineResult();
			if (offlineTickets != null && offlineTickets.getCount() > 0) {
				return true;
			}
		} else {
			OfflinePlanManager.loadRoute(request);
			TripRef routePlan = OfflinePlanManager.getConnectionResult();
			if (routePlan != null && routePlan.getLegCount() > 0) {
				return true;
			}
		}
		return false;
	}
}
