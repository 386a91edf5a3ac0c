/*
 * Wraps a route-set handle and resolves the route it holds as a RouteRef, or null for a zero
 * result. It compares by handle and can release the handle.
 */
package de.rendavia.mticket.response;

public class RouteSetRef {

	protected Long handle = null;
	protected boolean active = false;
	
	public RouteRef getRoute() {
		long handle;
		
		handle = lookupRoute(this.handle);
		
		return handle == 0 ? null : new RouteRef(new Long(handle));
	}
	private long lookupRoute(long handle) {
		return 0;
	}

	
	public RouteSetRef(Long handle) {
		this.handle = handle;
	}
		
	@Override
	public boolean equals(Object that) {
		if (that instanceof RouteSetRef) {
			RouteSetRef other = (RouteSetRef)that;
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
	
	/**
	 * After release the handle is null, so getRoute, equals and hashCode throw
	 * NullPointerException.
	 */
	public void release() {
		releaseHandle(this.handle);
		this.handle = null;
	}
	private void releaseHandle(long handle) {
	}
}
