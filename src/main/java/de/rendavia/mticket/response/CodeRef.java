/*
 * Wraps a numeric handle as a code reference and answers queries on it (availability, code, index,
 * journey, distance), each through a private lookup that takes the unboxed handle. Equality and
 * hashing follow the handle value. release drops the handle, and after that any query, equals or
 * hashCode call throws NullPointerException.
 */
package de.rendavia.mticket.response;

public class CodeRef {

	protected Long handle = null;
	protected boolean active = false;

	public CodeRef() {
		this.handle = new Long(defaultValue());
	}
	private long defaultValue() {
		return 0;
	}

	public CodeRef(long code) {
		this.handle = new Long(convertValue(code));
	}
	private long convertValue(long code) {
		return 0;
	}
	
	
	public boolean isAvailable() {
		return checkAvailable(this.handle);
	}
	private boolean checkAvailable(long handle) {
		return false;
	}
	
	public long getCode() {
		return lookupCode(this.handle);
	}
	private long lookupCode(long handle) {
		return 0;
	}

	public long getIndex() {
		return lookupIndex(this.handle);
	}
	private long lookupIndex(long handle) {
		return 0;
	}

	
	public Place getJourney() {
		long journeyRef;
		
		journeyRef = lookupJourney(this.handle);
		
		// A zero reference means no journey, so null is returned instead of a Place wrapping 0.
		return journeyRef == 0 ? null : new Place(new Long(journeyRef));
	}
	private long lookupJourney(long handle) {
		return 0;
	}

	
	public long getDistance() {
		return lookupDistance(this.handle);
	}
	private long lookupDistance(long handle) {
		return 0;
	}

	
	/**
	 * Stores the given Long as is, with none of the conversion the long constructor does; a null
	 * argument leaves the object without a handle.
	 */
	public CodeRef(Long codeRef) {
		this.handle = codeRef;
	}
	
	public Long getHandle() {
		return handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof CodeRef) {
			CodeRef other = (CodeRef)that;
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
