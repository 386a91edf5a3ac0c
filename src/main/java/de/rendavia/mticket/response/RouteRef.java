/*
 * Wraps a route handle and resolves its current and next journey as Place objects, returning null
 * wherever the lookup yields 0. Equality and hashing follow the handle value.
 */
package de.rendavia.mticket.response;

public class RouteRef {

	protected Long handle = null;
	protected boolean active = false;
	
	public Place getJourney() {
		long handle;
		
		handle = lookupJourney(this.handle);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private long lookupJourney(long handle) {
		return 0;
	}

	public Place getNextJourney() {
		long handle;
		
		handle = lookupNextJourney(this.handle);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private long lookupNextJourney(long handle) {
		return 0;
	}
	
	
	public RouteRef(Long routeRef) {
		this.handle = routeRef;
	}
		
	@Override
	public boolean equals(Object that) {
		if (that instanceof RouteRef) {
			RouteRef other = (RouteRef)that;
			// A null handle on this side throws NullPointerException.
			return handle.equals(other.handle);
		}
		else {
			return false;
		}	
	}
	@Override
	public int hashCode() {
		return handle.hashCode();
	}
}
