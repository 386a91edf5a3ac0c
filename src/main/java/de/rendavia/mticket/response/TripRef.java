/*
 * Wraps a trip handle. It returns its leg count and the leg at a given index as a LegRef, or null
 * when the lookup gives 0, and compares by handle.
 */
package de.rendavia.mticket.response;

public class TripRef {

	protected Long handle = null;
	protected boolean active = false;
	
	/**
	 * The leg index is passed on unchecked.
	 */
	public LegRef getLegAt(int leg) {
		long handle;
		
		handle = lookupLegAt(this.handle, leg);
		
		return handle == 0 ? null : new LegRef(new Long(handle));
	}
	private long lookupLegAt(long handle, int leg) {
		return 0;
	}
	
	
	public int getLegCount() {
		return lookupLegCount(this.handle);
	}
	private int lookupLegCount(long handle) {
		return 0;
	}
		
	
	public TripRef(Long handle) {
		this.handle = handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof TripRef) {
			TripRef other = (TripRef)that;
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
}
