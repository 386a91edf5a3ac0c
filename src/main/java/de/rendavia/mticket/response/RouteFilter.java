/*
 * Offers static checks of whether a place is allowed or blocked for a type, a default id lookup
 * and a stop lookup by id. An instance holds a handle, and equality is based on that handle.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class RouteFilter {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	/**
	 * A null place is sent as handle 0. The first helper argument is always 0, and because the
	 * helper returns false, so does this method.
	 */
	public static boolean isAllowed(Place place, int type) { return checkAllowed(0, place == null ? 0 : place.getRef().longValue(), type); }

	private static boolean checkAllowed(
			long id, 
			long place, 
			int type) {
		return false;
	}
	

	public static boolean isBlocked(Place place, int type) { return checkBlocked(0, place == null ? 0 : place.getRef().longValue(), type); }

	private static boolean checkBlocked(
			long id, 
			long place, 
			int type) {
		return false;
	}
	

	public static long getDefaultId() { return resolveId(0); }

	private static long resolveId(
			long id) {
		return 0;
	}
	

	public static CodeRef findStop(long id) { 
		long __stop = lookupStop(0, id); 
		// The given id becomes the helper's second argument, and a result of 0 maps to null.
		return (__stop == 0) ? null : new CodeRef(new Long(__stop));
	}
	
	private static long lookupStop(
			long id, 
			long stop) {
		return 0;
	}
	

	public RouteFilter() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof RouteFilter)) {
	        return false;
	    }

	    final RouteFilter otherRef = (RouteFilter) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
}
