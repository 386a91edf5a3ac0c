/*
 * Wraps a transfer handle with a single isActive query. JourneyStops and RoutePlan build Transfers
 * from handles, and Leg reads the handle back through getRef.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class Transfer {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public Transfer() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	public boolean isActive() { return checkActive(ref.longValue()); }

	private boolean checkActive(
			long state) {
		return false;
	}
	

	// Wraps an existing handle
	public Transfer(Long ref) {
		this.ref = ref;
	}
	
	public Long getRef() { return ref; }

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof Transfer)) {
	        return false;
	    }

	    final Transfer otherRef = (Transfer) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
	
	public void release() {
		// The handle is freed, then ref is set to null, so the instance can't be used for further
		// queries.
		freeRef(ref);
		ref = null;
	}

	private void freeRef(long handle) {
	}

}
