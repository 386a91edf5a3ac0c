/*
 * Offers indexed lookups of origins, transfers, stops, destinations, vias and time slots, plus a
 * count and a validity check. Each public method passes the unwrapped ref to a private overload.
 * Because those overloads return fixed values, counts are 0, isValid is false and every indexed
 * getter returns null. Equality and hash code depend on the handle alone.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class JourneyStops {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	/**
	 * The default constructor stores generateId's value, 0, so all instances built this way
	 * compare equal.
	 */
	public JourneyStops() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	public boolean isValid() { return isValid(ref.longValue()); }

	private boolean isValid(
			long handle) {
		return false;
	}
	

	public int getCount() { return getCount(ref); }

	private int getCount(
			long handle) {
		return 0;
	}
	

	public Place getOrigin(int index) { 
		long __origin = getOrigin(ref.longValue(), index); 
		// A handle of 0 means nothing at that index and maps to null instead of a wrapper.
		return (__origin == 0) ? null : new Place(new Long(__origin));
	}
	
	private long getOrigin(
			long handle, 
			int index) {
		return 0;
	}
	

	public Transfer getTransfer(int index) { 
		long __transfer = getTransfer(ref.longValue(), index); 
		return (__transfer == 0) ? null : new Transfer(new Long(__transfer));
	}
	
	private long getTransfer(
			long handle, 
			int index) {
		return 0;
	}
	

	public CodeRef getStop(int index) { 
		long __stop = getStop(ref.longValue(), index); 
		return (__stop == 0) ? null : new CodeRef(new Long(__stop));
	}
	
	private long getStop(
			long handle, 
			int index) {
		return 0;
	}
	

	public Place getDestination(int index) { 
		long __destination = getDestination(ref.longValue(), index); 
		return (__destination == 0) ? null : new Place(new Long(__destination));
	}
	
	private long getDestination(
			long handle, 
			int index) {
		return 0;
	}
	

	public Place getVia(int index) { 
		long __via = getVia(ref.longValue(), index); 
		return (__via == 0) ? null : new Place(new Long(__via));
	}
	
	private long getVia(
			long handle, 
			int index) {
		return 0;
	}
	

	public TimeSlot getTimeSlot(int index) { 
		long __timeSlot = getTimeSlot(ref.longValue(), index); 
		return (__timeSlot == 0) ? null : new TimeSlot(new Long(__timeSlot));
	}
	
	private long getTimeSlot(
			long handle, 
			int index) {
		return 0;
	}
	

	// Wraps an existing handle
	public JourneyStops(Long ref) {
		this.ref = ref;
	}
	
	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof JourneyStops)) {
	        return false;
	    }

	    final JourneyStops otherRef = (JourneyStops) other;
	    // Both handles must be non-null. The Long constructor accepts null, and equals or hashCode
	    // on such an instance throws a NullPointerException.
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
}
