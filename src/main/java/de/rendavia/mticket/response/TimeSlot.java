/*
 * Represents a time slot by handle, with duration, start and end queries and a constructor that
 * derives the handle from a span. getRef lets other wrappers pass the handle on, and release frees
 * it.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class TimeSlot {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public TimeSlot() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	/**
	 * The handle comes from computeRef(span), which returns 0, so every slot built this way equals
	 * every other.
	 */
	public TimeSlot(long span) { ref = new Long(computeRef(span)); }

	private long computeRef(
			long span) {
		return 0;
	}
	

	public int getDuration() { return computeDuration(ref); }

	private int computeDuration(
			long slot) {
		return 0;
	}
	

	public int getStart() { return findStart(ref.longValue()); }

	private int findStart(
			long slot) {
		return 0;
	}
	

	public int getEnd() { return findEnd(ref.longValue()); }

	private int findEnd(
			long slot) {
		return 0;
	}
	

	// Wraps an existing handle
	public TimeSlot(Long ref) {
		this.ref = ref;
	}
	
	public Long getRef() { return ref; }

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof TimeSlot)) {
	        return false;
	    }

	    final TimeSlot otherRef = (TimeSlot) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
	
	public void release() {
		freeRef(ref.longValue());
		ref = null;
	}

	private void freeRef(long handle) {
	}

}
