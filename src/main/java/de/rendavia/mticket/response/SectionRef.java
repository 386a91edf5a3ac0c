/*
 * Wraps a section handle and answers whether it is valid, gives its station as a CodeRef, a
 * journey place and a time slot by index, and whether an index is reserved. Getters that return
 * objects wrap a nonzero lookup result and return null for zero. Equality and hashing use the
 * handle, and release clears it so that later calls fail with NullPointerException.
 */
package de.rendavia.mticket.response;

public class SectionRef {

	protected Long handle = null;
	protected boolean active = false;
	
	public boolean isValid() {
		return checkValid(this.handle);
	}
	private boolean checkValid(long handle) {
		return true;
	}

	public CodeRef getStation() {
		long handle;
		
		handle = lookupStation(this.handle);
		
		return handle == 0 ? null : new CodeRef(new Long(handle));
	}
	private long lookupStation(long handle) {
		return 0;
	}

	/**
	 * The index is handed to the lookup without checks.
	 */
	public Place getJourneyAt(int index) {
		long handle;
		
		handle = lookupJourneyAt(this.handle, index);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private long lookupJourneyAt(long handle, int index) {
		return 0;
	}


	public TimeSlot getStopAt(int stop) {
		long handle;
		
		handle = lookupStopAt(this.handle, stop);
		
		return handle == 0 ? null : new TimeSlot(new Long(handle));
	}
	private long lookupStopAt(long handle, int stop) {
		return 0;
	}

	public boolean isReservedAt(int index) {
		return checkReservedAt(this.handle, index);
	}
	private boolean checkReservedAt(long handle, int index) {
		return true;
	}

	/**
	 * Stores the given Long directly. A null argument is accepted but makes every later call
	 * throw.
	 */
	public SectionRef(Long trainRef) {
		this.handle = trainRef;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof SectionRef) {
			SectionRef other = (SectionRef)that;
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
