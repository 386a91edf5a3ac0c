/*
 * Offers static queries and settings: a default journey and count, journeys by index and recLimit,
 * mode and level setters, name and option checks, and access to a connection and a trip. Every
 * static method calls its private helper with 0 as the handle, so none of them reads an instance's
 * handle field. Methods that return objects wrap a nonzero result as Place, ConnectionRef or
 * TripRef and return null for zero. An instance holds only a handle, used by equals and hashCode.
 */
package de.rendavia.mticket.response;

public class ServiceRef {

	protected Long handle = null;
	protected boolean active = false;

	/**
	 * Boxes the value from defaultValue, so two instances built this way compare equal when that
	 * value matches.
	 */
	public ServiceRef() {
		this.handle = new Long(defaultValue());
	}
	private long defaultValue() {
		return 0;
	}
	
	public static Place getDefaultJourney() {
		long handle;
		
		handle = lookupDefaultJourney(0);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private static long lookupDefaultJourney(long handle) {
		return 0;
	}

	public static int getDefaultCount() {
		return lookupDefaultCount(0);
	}
	private static int lookupDefaultCount(long handle) {
		return 0;
	}

	
	/**
	 * index and recLimit are passed on unchecked; a zero result means no journey and yields null.
	 */
	public static Place getJourneyAt(int index, int recLimit) {
		long handle;
		
		handle = lookupJourneyAtPair(0, index, recLimit);
		
		return handle == 0 ? null : new Place(new Long(handle));
	}
	private static long lookupJourneyAtPair(long handle, int index, int recLimit) {
		return 0;
	}
	
	/**
	 * setMode and setLevel return nothing; any effect lies in the private apply helpers, which get
	 * 0 as the handle.
	 */
	public static void setMode(int querySubType) {
		applyMode(0, querySubType);
	}
	private static void applyMode(long handle, int querySubType) {
	}
	
	public static void setLevel(int level) {
		applyLevel(0, level);
	}
	private static void applyLevel(long handle, int level) {
	}
	
	public static boolean matchesName(String name) {
		return checkName(0, name);
	}
	private static boolean checkName(long handle, String name) {
		return true;
	}
	
	public static boolean isOptionSet(int option, boolean enabled) {
		return checkOptionSet(0, option, enabled);
	}
	private static boolean checkOptionSet(long handle, int option, boolean enabled) {
		return true;
	}
	
	
	/**
	 * Each call creates a new ConnectionRef, but two results still compare equal when their
	 * handles match.
	 */
	public static ConnectionRef getConnection() {
		long handle;
		
		handle = lookupConnection(0);
		
		return handle == 0 ? null : new ConnectionRef(new Long(handle));
	}
	private static long lookupConnection(long handle) {
		return 0;
	}

	public static TripRef getTrip() {
		long handle;
		
		handle = lookupTrip(0);
		
		return handle == 0 ? null : new TripRef(new Long(handle));
	}
	private static long lookupTrip(long handle) {
		return 0;
	}
	
	public static boolean isReady() {
		return checkReady(0);
	}
	private static boolean checkReady(long handle) {
		return true;
	}
	
	public static boolean isEnabled(boolean enabled) {
		return checkEnabled(0, enabled);
	}
	private static boolean checkEnabled(long handle, boolean enabled) {
		return true;
	}
	
	public static boolean isVisible() {
		return checkVisible(0);
	}
	private static boolean checkVisible(long handle) {
		return true;
	}
	
	public static int getLimit() {
		return lookupLimit(0);
	}
	private static int lookupLimit(long handle) {
		return 0;
	}
	
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof ServiceRef) {
			ServiceRef other = (ServiceRef)that;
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
