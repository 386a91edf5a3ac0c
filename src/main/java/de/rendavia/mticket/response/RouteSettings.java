/*
 * Applies route settings to a handle: a selected stop, enabled, visible and locked flags, mode
 * bits, and a route start, slot and count. Each setter hands the unwrapped ref and its arguments
 * to a private helper with an empty body, so nothing is stored, and isSelected answers false.
 */
package de.rendavia.mticket.response;

// Wrapper around a numeric handle; the backing operations are stubs
public class RouteSettings {

	protected Long ref = null;
	protected boolean flag = false;
	
	
	public RouteSettings() { ref = new Long(generateId()); }

	private long generateId() {
		return 0;
	}
	

	/**
	 * A null stop is sent as handle 0.
	 */
	public void setSelection(CodeRef stop) { setSelection(ref.longValue(), stop == null ? 0 : stop.getHandle().longValue()); }

	private void setSelection(
			long routeSettings, 
			long stop) {
	}
	

	public boolean isSelected(CodeRef stop) { return isSelected(ref.longValue(), stop == null ? 0 : stop.getHandle().longValue()); }

	private boolean isSelected(
			long routeSettings, 
			long stop) {
		return false;
	}
	

	public void setEnabled(boolean enable) { setEnabled(ref.longValue(), enable); }

	private void setEnabled(
			long routeSettings, 
			boolean enable) {
	}
	

	/**
	 * start and slot may be null and then become handle 0, while count passes through as given.
	 */
	public void setRoute(TimeRef start, TimeSlot slot, int count) { setRoute(ref.longValue(), start == null ? 0 : start.getHandle().longValue(), slot == null ? 0 : slot.getRef().longValue(), count); }

	private void setRoute(
			long routeSettings, 
			long start, 
			long slot, 
			int count) {
	}
	

	public void setVisible(boolean visible) { setVisible(ref.longValue(), visible); }

	private void setVisible(
			long routeSettings, 
			boolean visible) {
	}
	

	public void setLocked(boolean locked) { setLocked(ref.longValue(), locked); }

	private void setLocked(
			long routeSettings, 
			boolean locked) {
	}
	

	public void setMode(int flags, boolean enable) { setMode(ref.longValue(), flags, enable); }

	private void setMode(
			long routeSettings, 
			int flags, 
			boolean enable) {
	}
	

	// Wraps an existing handle
	public RouteSettings(Long ref) {
		// Takes the handle as given, null included, and equals and hashCode dereference it later.
		this.ref = ref;
	}
	
	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof RouteSettings)) {
	        return false;
	    }

	    final RouteSettings otherRef = (RouteSettings) other;
	    return ref.equals(otherRef.ref);
	}

	@Override
	public int hashCode() {
	    return ref.hashCode();
	}
}
