/*
 * Forwards lifecycle, event and screen tracking to the Config and AnalyticsTracker classes while
 * its persisted enabled flag is on. Each event or screen call passes through addCommonParams,
 * which adds language, app and network details to the parameter map. The flag is loaded from a
 * record store in the constructor and saved back on every onSessionChanged, which pauses or
 * resumes collection when the value changes.
 */
package de.rendavia.mticket.response;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class AdobeTracker implements TrackingListener {

	private boolean enabled = true;
	private TalnolorContext context = null;

	public AdobeTracker(TalnolorContext appContext) {
		this.context = appContext;
		Config.setContext(this.context.getContext());
		Config.setDebugLogging(false);
		this.enabled = !"false".equals(RecordStoreCache.open(context, "qixxittracking").getString("adobetracking"));
	}

	@Override
	public void onStart() {
		if (this.isTracking()) {
			Config.resumeCollecting();
		}
		
	}

	@Override
	public void onStop() {
		if (this.isTracking()) {
			Config.pauseCollecting();
		}
		
	}

	@Override
	public void onEvent(String event, HashMap<String, Object> params) {
		if (this.isTracking()) {
			AnalyticsTracker.trackEvent(event, this.addCommonParams(params));
		}
		
	}

	@Override
	public void onScreen(String screen, HashMap<String, Object> info) {
		if (this.isTracking()) {
			AnalyticsTracker.trackScreen(screen, this.addCommonParams(info));
		}
		
	}
	
	/**
	 * Writes into the caller's map, overwriting any keys of the same name, or into a new map when
	 * given null. Carrier and connection type are added only when their system services are
	 * available. Connection type also needs an active network, so calls made while offline omit
	 * it.
	 */
	private HashMap<String, Object> addCommonParams(HashMap<String, Object> info) {
		if (info == null) {
			info = new HashMap<String, Object>();
		}

		info.put("language", LanguageSettings.getSystemLanguage(context).getLanguage().toLowerCase());

		String carrier;
		info.put("os_version", "android");
		info.put("server", "travel app");
		info.put("app_version", TalnolorUtils.getVersionName(this.context));
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getContext().getSystemService("phone");
		if (telephonyManager != null) {
			carrier = telephonyManager.getNetworkOperatorName();
			info.put("carrier", carrier);
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getContext().getSystemService("connectivity");
		if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
			carrier = connectivityManager.getActiveNetworkInfo().getTypeName();
			info.put("connection_type", carrier);
		}

		return info;
	}
	
	@Override
	public boolean isTracking() {
		return this.enabled;
	}

	@Override
	public void onSessionChanged(boolean trackingSetting) {
		boolean oldTrackingSetting = this.enabled;
		// Collection pauses before the flag drops and resumes after it rises, because onStop and
		// onStart do nothing while isTracking is false.
		if (this.enabled && !trackingSetting) {
			this.onStop();
		}

		this.enabled = trackingSetting;
		
		RecordStoreCache.open(context, "qixxittracking").putString("adobetracking", this.enabled ? "true" : "false");
		
		if (!oldTrackingSetting && trackingSetting) {
			this.onStart();
		}
		
	}
}
