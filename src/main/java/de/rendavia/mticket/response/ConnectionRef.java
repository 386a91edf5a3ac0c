/*
 * Wraps a connection handle and answers filter questions about it: level and range bounds, stop
 * and time matches, flags and match limits. Each instance method passes the unboxed handle to a
 * private check, together with handles taken from CodeRef, TimeSlot or TimeRef arguments. The
 * static methods pass 0 in place of a handle, so they need no instance. Equality and hashing
 * follow the handle value.
 */
package de.rendavia.mticket.response;

public class ConnectionRef {

	protected Long handle = null;
	protected boolean active = false;
	
	public void close() {
		// close leaves the handle field set, so equals and hashCode keep working afterwards.
		closeHandle(this.handle);
	}
	private void closeHandle(long handle) {
	}
	
	public static int getLevel(int level) {
		return lookupLevel(0, level);
	}
	private static int lookupLevel(long handle, int level) {
		return 0;
	}
	
	public boolean isBoundTo(int level, CodeRef locality) {
		// A null locality is sent as handle 0. A non-null CodeRef whose handle was released throws
		// NullPointerException on longValue.
		return checkBoundTo(this.handle, level,
				locality == null ? 0
						: locality.getHandle().longValue());
	}
	private boolean checkBoundTo(long handle, int level, long codeHandle) {
		return true;
	}
	
	public boolean isBoundToRange(int level, CodeRef locality, int min, int max) {
		return checkBoundToRange(this.handle, level, locality == null ? 0
				: locality.getHandle().longValue(), min, max);
	}
	
	private boolean checkBoundToRange(long handle, int level, long codeHandle,
			int min, int max) {
		return true;
	}
	
	public static int getStationLevel(CodeRef stop) {
		// A null stop is passed as 0, and the lookup runs with 0 as the connection handle.
		return lookupStationLevel(0, stop == null ? 0 : stop.getHandle()
				.longValue());
	}
	
	private static int lookupStationLevel(long handle, long codeHandle) {
		return 0;
	}
	
	public boolean isInRange(int min, int max) {
		return checkInRange(this.handle, min, max);
	}
	
	private boolean checkInRange(long handle, int min, int max) {
		return true;
	}

	public boolean isAtStop(TimeSlot timeSlot) {
		// A null time slot maps to 0; otherwise the slot's getRef value is passed.
		return checkAtStop(this.handle,
				timeSlot == null ? 0 : timeSlot.getRef().longValue());
	}
	
	private boolean checkAtStop(long handle, long slotRef) {
		return true;
	}
	
	public boolean isAtTime(TimeRef timeRef) {
		return checkAtTime(this.handle,
				timeRef == null ? 0 : timeRef.getHandle().longValue());
	}
	
	private boolean checkAtTime(long handle, long timeHandle) {
		return true;
	}
	
	public boolean isFlagged(int flag) {
		return checkFlagged(this.handle, flag);
	}
	
	private boolean checkFlagged(long handle, int flag) {
		return true;
	}
	
	public static int getDefaultLevel() {
		return lookupDefaultLevel(0);
	}
	
	private static int lookupDefaultLevel(long handle) {
		return 0;
	}
	
	/**
	 * isMatching and isMatchingAlt take the same arguments and differ only in the private check
	 * they call.
	 */
	public boolean isMatching(int recLimit, int matchLimit, boolean allowVia) {
		return checkMatching(this.handle, recLimit, matchLimit, allowVia);
	}
	
	private boolean checkMatching(long handle, int recLimit, int matchLimit,
			boolean allowVia) {
		return true;
	}

	public boolean isMatchingAlt(int recLimit, int matchLimit, boolean allowVia) {
		return checkMatchingAlt(this.handle, recLimit, matchLimit, allowVia);
	}
	
	private boolean checkMatchingAlt(long handle, int recLimit, int matchLimit,
			boolean allowVia) {
		return true;
	}
	
	public ConnectionRef(Long handle) {
		this.handle = handle;
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof ConnectionRef) {
			ConnectionRef other = (ConnectionRef)that;
			// Throws NullPointerException if this handle is null; a null handle on the other side
			// just yields false.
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
