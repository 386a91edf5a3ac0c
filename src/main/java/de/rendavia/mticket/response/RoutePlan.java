/*
 * Holds a plan by handle and offers an eligibility check, a total, and index-based lookups of
 * stops, nearest and farthest places and transfers. Each public method forwards ref to its own
 * private helper. Because the helpers return 0 or false, getters give null, getTotal gives 0 and
 * isEligible gives false. clear forwards to a helper with an empty body.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class RoutePlan {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public RoutePlan() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	/**
	 * Any of origin, stop, time, slot or either transfer may be null and is then sent as handle 0.
	 * flags passes through as given.
	 */
	public boolean isEligible(Place origin, CodeRef stop, TimeRef time, TimeSlot slot, Place transferA, Place transferB, long flags) { return checkEligible(ref.longValue(), origin == null ? 0 : origin.getRef().longValue(), stop == null ? 0 : stop.getHandle().longValue(), time == null ? 0 : time.getHandle().longValue(), slot == null ? 0 : slot.getRef().longValue(), transferA == null ? 0 : transferA.getRef().longValue(), transferB == null ? 0 : transferB.getRef().longValue(), flags); }

	private boolean checkEligible(
			long plan, 
			long origin, 
			long stop, 
			long time, 
			long slot, 
			long transferA, 
			long transferB, 
			long flags) {
		return false;
	}
	

	public long getTotal() { return sumTotal(ref.longValue()); }

	private long sumTotal(
			long plan) {
		return 0;
	}
	

	public Place getStopAt(long index) { 
		long __stopAt = findStopAt(ref.longValue(), index); 
		// A handle of 0 means no place and gives null.
		return (__stopAt == 0) ? null : new Place(new Long(__stopAt));
	}
	
	private long findStopAt(
			long plan, 
			long index) {
		return 0;
	}
	

	public Place getNearest(long index) { 
		long __nearest = findNearest(ref.longValue(), index); 
		return (__nearest == 0) ? null : new Place(new Long(__nearest));
	}
	
	private long findNearest(
			long plan, 
			long index) {
		return 0;
	}
	

	public Place getFarthest(long index) { 
		long __farthest = findFarthest(ref.longValue(), index); 
		return (__farthest == 0) ? null : new Place(new Long(__farthest));
	}
	
	private long findFarthest(
			long plan, 
			long index) {
		return 0;
	}
	

	public Transfer getTransferAt(long index) { 
		// Unlike the other getters, this passes the boxed ref, which Java unboxes for the long
		// parameter.
		long __transferAt = findTransferAt(ref, index); 
		return (__transferAt == 0) ? null : new Transfer(new Long(__transferAt));
	}
	
	private long findTransferAt(
			long plan, 
			long index) {
		return 0;
	}
	

	public void clear() { clearRef(ref); }

	private void clearRef(
			long plan) {
	}
	

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof RoutePlan)) {
	        return false;
	    }

	    final RoutePlan otherRef = (RoutePlan) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
}
