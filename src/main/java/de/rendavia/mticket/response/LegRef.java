/*
 * Wraps a leg handle and navigates from it to related objects: start, end and via time slots, a
 * time, a journey place and indexed stops, plus a duration and a stop count. Getters that return
 * objects wrap a nonzero lookup result in a new instance and return null for zero. Equality and
 * hashing use the handle. release clears it, after which any getter throws NullPointerException on
 * unboxing.
 */
package de.rendavia.mticket.response;

public class LegRef {

	protected Long handle = null;
	protected boolean active = false;
	
	public TimeSlot getStart() {
		// The local long shadows the field: this.handle is the input and handle is the looked-up
		// result.
		long handle;
		
		handle = lookupStart(this.handle);
		
		return handle == 0 ? null : new TimeSlot(new Long(handle));
	}
	private long lookupStart(long handle) {
		return 0;
	}
	
	public TimeSlot getEnd() {
		long handle;
		
		handle = lookupEnd(this.handle);
		
		return handle == 0 ? null : new TimeSlot(new Long(handle));
	}
	private long lookupEnd(long handle) {
		return 0;
	}
	
	public TimeSlot getVia() {
		long handle;
		
		handle = lookupVia(this.handle);
		
		return handle == 0 ? null : new TimeSlot(new Long(handle));
	}
	private long lookupVia(long handle) {
		return 0;
	}
	
	public long getDuration() {
		return lookupDuration(this.handle);
	}
	private long lookupDuration(long handle) {
		return 0;
	}
	
	public TimeRef getTime() {
		long handle;
		
		handle = lookupTime(this.handle);
		
		return handle == 0 ? null : new TimeRef(new Long(handle));
	}
	private long lookupTime(long handle) {
		return 0;
	}
	
	
	public Place getJourney() {
		long handle;
		
		handle = lookupJourney(this.handle);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private long lookupJourney(long handle) {
		return 0;
	}
	
	/**
	 * The index is passed on without a bounds check, and any zero result comes back as null.
	 */
	public StopRef getStopAt(int index) {
		long handle;
		
		handle = lookupStopAt(this.handle, index);
		
		return handle == 0 ? null : new StopRef(new Long(handle));
	}
	private long lookupStopAt(long handle, int index) {
		return 0;
	}

	
	public int getCount() {
		return lookupCount(this.handle);
	}
	private int lookupCount(long handle) {
		return 0;
	}
	
	
	public LegRef(Long handle) {
		this.handle = handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof LegRef) {
			LegRef other = (LegRef)that;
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

	public void release() {
		releaseHandle(this.handle);
		this.handle = null;
	}
	private void releaseHandle(long handle) {
	}
}
