/*
 * Wraps a stop handle and navigates to related data: fares by index and part as RouteSetRef,
 * sections (current, next or by number) as SectionRef, the stop's TimeSlot and a platform
 * Transfer, plus several counts. Getters that return objects unbox the handle into a private
 * lookup, wrap a nonzero result in a new object and return null for zero. Equality and hashing
 * follow the handle, and release clears it.
 */
package de.rendavia.mticket.response;

public class StopRef {

	protected Long handle = null;
	protected boolean active = false;

	public int getCount() {
		return lookupCount(this.handle);
	}
	private int lookupCount(long handle) {
		return 0;
	}

	/**
	 * Both indices go to the lookup unchecked, and a zero result gives null rather than a
	 * RouteSetRef.
	 */
	public RouteSetRef getFareAt(int index, int part) {
		long handle;
		
		handle = lookupFareAt(this.handle, index, part);
		
		return handle == 0 ? null : new RouteSetRef(new Long(handle));
	}
	private long lookupFareAt(long handle, int index, int part) {
		return 0;
	}

	
	/**
	 * Takes a fare index and returns the lookup's int count as is, with no wrapping.
	 */
	public int getCountAt(int fare) {
		return lookupCountAt(this.handle, fare);
	}
	private int lookupCountAt(long handle, int fare) {
		return 0;
	}

	public SectionRef getSection() {
		long handle;
		
		handle = lookupSection(this.handle);
		
		return handle == 0 ? null : new SectionRef(new Long(handle));
	}
	private long lookupSection(long handle) {
		return 0;
	}

	public SectionRef getNextSection() {
		long handle;
		
		handle = lookupNextSection(this.handle);
		
		return handle == 0 ? null : new SectionRef(new Long(handle));
	}
	private long lookupNextSection(long handle) {
		return 0;
	}
	
	
	public TimeSlot getStop() {
		long handle;
		
		handle = lookupStop(this.handle);
		
		return handle == 0 ? null : new TimeSlot(new Long(handle));
	}
	private long lookupStop(long handle) {
		return 0;
	}

	
	public SectionRef getSectionAt(int trainNo) {
		long handle;
		
		handle = lookupSectionAt(this.handle, trainNo);
		
		return handle == 0 ? null : new SectionRef(new Long(handle));
	}
	private long lookupSectionAt(long handle, int trainNo) {
		return 0;
	}

	public int getTotal() {
		return lookupTotal(this.handle);
	}
	private int lookupTotal(long handle) {
		return 0;
	}

	public Transfer getPlatform() {
		long handle;
		
		handle = lookupPlatform(this.handle);
		
		return handle == 0 ? null : new Transfer(new Long(handle));
	}
	private long lookupPlatform(long handle) {
		return 0;
	}

	
	public StopRef(Long handle) {
		this.handle = handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof StopRef) {
			StopRef other = (StopRef)that;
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
	 * Clears the handle after releasing it. Later getters throw NullPointerException when
	 * unboxing, and so does a second release.
	 */
	public void release() {
		releaseHandle(this.handle);
		this.handle = null;
	}
	private void releaseHandle(long handle) {
	}
}
