/*
 * Wraps a time handle and reads hour, minute and second from it. The no-argument constructor takes
 * its handle from currentValue, the long constructor converts a time value, and the Long
 * constructor adopts a handle as is. getHandle exposes the handle so that ConnectionRef.isAtTime
 * can pass it on. Equality uses the handle, and release clears it.
 */
package de.rendavia.mticket.response;

public class TimeRef {

	protected Long handle = null;
	protected boolean active = false;

	public TimeRef() {
		this.handle = new Long(currentValue());
	}
	private long currentValue() {
		return 0;
	}

	public TimeRef(long time) {
		this.handle = new Long(convertValue(time));
	}
	private long convertValue(long time) {
		return 0;
	}
	
	public int getHour() {
		return lookupHour(this.handle);
	}
	private int lookupHour(long handle) {
		return 0;
	}
	
	public int getMinute() {
		return lookupMinute(this.handle);
	}
	private int lookupMinute(long handle) {
		return 0;
	}
	
	public int getSecond() {
		return lookupSecond(this.handle);
	}
	private int lookupSecond(long handle) {
		return 0;
	}
	
	
	public TimeRef(Long handle) {
		this.handle = handle;
	}
	
	public Long getHandle() {
		return handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof TimeRef) {
			TimeRef other = (TimeRef)that;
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
