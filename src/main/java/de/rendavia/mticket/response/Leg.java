/*
 * Represents a journey leg by handle and offers per-stage lookups of segments and places, size and
 * index queries, and two matching checks. Each public method hands the unwrapped ref to a private
 * helper, so getters yield null, counts are 0 and the checks return false. A Leg can be built from
 * a Transfer by reading its handle, and a null Transfer counts as 0. After release, ref is null
 * and most further calls throw a NullPointerException.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs returning defaults
public class Leg {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public Leg() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	/**
	 * A null transfer is passed on as handle 0, and the value computeRef returns becomes this
	 * leg's handle.
	 */
	public Leg(Transfer transfer) { ref = new Long(computeRef(transfer == null ? 0 : transfer.getRef().longValue())); }

	private long computeRef(
			long transfer) {
		return 0;
	}
	

	public boolean isReady() { return checkReady(ref); }

	private boolean checkReady(
			long leg) {
		return false;
	}
	

	public int getSize() { return countSize(ref); }

	private int countSize(
			long leg) {
		return 0;
	}
	

	public SectionRef getSegment(int stage) { 
		long __segment = findSegment(ref.longValue(), stage); 
		// A 0 from the helper stands for no segment and yields null.
		return (__segment == 0) ? null : new SectionRef(new Long(__segment));
	}
	
	private long findSegment(
			long leg, 
			int stage) {
		return 0;
	}
	

	public int getIndex() { return findIndex(ref.longValue()); }

	private int findIndex(
			long leg) {
		return 0;
	}
	

	public Place getFrom(int stage) { 
		long __from = findFrom(ref.longValue(), stage); 
		return (__from == 0) ? null : new Place(new Long(__from));
	}
	
	private long findFrom(
			long leg, 
			int stage) {
		return 0;
	}
	

	/**
	 * type, categories and directions go straight to checkMatches, and null arrays are passed on
	 * unchanged.
	 */
	public boolean matches(int type, int[] categories, int[] directions) { return checkMatches(ref.longValue(), type, categories, directions); }

	private boolean checkMatches(
			long leg, 
			int type, 
			int[] categories, 
			int[] directions) {
		return false;
	}
	

	public int getCount() { return countItems(ref.longValue()); }

	private int countItems(
			long leg) {
		return 0;
	}
	

	public Place getTo(int stage) { 
		long __to = findTo(ref.longValue(), stage); 
		return (__to == 0) ? null : new Place(new Long(__to));
	}
	
	private long findTo(
			long leg, 
			int stage) {
		return 0;
	}
	

	public Place getVia(int stage) { 
		long __via = findVia(ref.longValue(), stage); 
		return (__via == 0) ? null : new Place(new Long(__via));
	}
	
	private long findVia(
			long leg, 
			int stage) {
		return 0;
	}
	

	public Place getNext(int offset) { 
		long __next = findNext(ref, offset); 
		return (__next == 0) ? null : new Place(new Long(__next));
	}
	
	private long findNext(
			long leg, 
			int offset) {
		return 0;
	}
	

	public boolean matchesAny(int type, int[] codes, int[] statuses) { return checkMatchesAny(ref.longValue(), type, codes, statuses); }

	private boolean checkMatchesAny(
			long leg, 
			int type, 
			int[] codes, 
			int[] statuses) {
		return false;
	}
	

	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof Leg)) {
	        return false;
	    }

	    final Leg otherRef = (Leg) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}

	public void release() {
		// The handle is freed first, then ref is dropped so the instance no longer refers to it.
		freeRef(ref);
		ref = null;
	}

	private void freeRef(long handle) {
	}

}
