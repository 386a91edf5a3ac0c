/*
 * Identifies a place by handle and answers name, free and open queries about it. Place(String,
 * int) builds the handle from a name and a type. getRef exposes the handle so other wrappers can
 * pass it to their own lookups.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class Place {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public Place() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	public Place(String name, int type) { ref = new Long(parseRef(name, type)); }

	private long parseRef(
			String name, 
			int type) {
		return 0;
	}
	

	public boolean isFree() { return isFree(ref.longValue()); }

	private boolean isFree(
			long place) {
		return false;
	}
	

	public boolean isOpen() { return isOpen(ref.longValue()); }

	private boolean isOpen(
			long place) {
		return false;
	}
	

	public String getName(int type) { return getName(ref.longValue(), type); }

	private String getName(
			long place, 
			int type) {
		return "";
	}
	

	// Wraps an existing handle
	public Place(Long ref) {
		this.ref = ref;
	}
	
	/**
	 * RouteFilter and RoutePlan unwrap places through this getter, and it returns null after
	 * release.
	 */
	public Long getRef() { return ref; }

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof Place)) {
	        return false;
	    }

	    final Place otherRef = (Place) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
	
	public void release() {
		// The handle is freed before ref is set to null.
		freeRef(ref.longValue());
		ref = null;
	}

	private void freeRef(long handle) {
	}

}
