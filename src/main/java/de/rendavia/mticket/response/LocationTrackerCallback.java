package de.rendavia.mticket.response;

/**
 * Progress callbacks: onStart first, then the update calls, then onStop.
 */
public interface LocationTrackerCallback {
	public void onStart(int sum);

	public void onProgress(int oldval, int newval, float range);

	public void onUpdate(int oldval, int newval, float speed);

	public void onChange(int oldval, int newval, float pos);

	public void onStop();
}
