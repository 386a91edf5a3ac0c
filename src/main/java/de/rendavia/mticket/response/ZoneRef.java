/*
 * Exposes static operations that all use 0 as the handle: a reset, a carrier as RouteSettings, a
 * tariff as JourneyStops and an open check. The carrier and tariff are null when the lookup yields
 * 0. An instance holds only a handle from defaultValue, used by equals and hashCode.
 */
package de.rendavia.mticket.response;

public class ZoneRef {

	protected Long handle = null;
	protected boolean active = false;

	public ZoneRef() {
		this.handle = new Long(defaultValue());
	}
	private long defaultValue() {
		return 0;
	}
	
	public static void reset() {
		resetHandle(0);
	}
	
	private static void resetHandle(long handle) {
	}
	
	public static RouteSettings getCarrier() {
		long handle;
		
		handle = lookupCarrier(0);
		
		// A zero lookup result means no carrier and yields null instead of a RouteSettings.
		return handle == 0 ? null : new RouteSettings(new Long(handle));
	}
	private static long lookupCarrier(long handle) {
		return 0;
	}

	public static JourneyStops getTariff() {
		long handle;
		
		handle = lookupTariff(0);
		
		return handle == 0 ? null : new JourneyStops(new Long(handle));
	}
	private static long lookupTariff(long handle) {
		return 0;
	}	
	
	public static boolean isOpen() {
		return checkOpen(0);
	}
	private static boolean checkOpen(long handle) {
		return false;
	}

	@Override
	public boolean equals(Object that) {
		if (that instanceof ZoneRef) {
			ZoneRef other = (ZoneRef)that;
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
