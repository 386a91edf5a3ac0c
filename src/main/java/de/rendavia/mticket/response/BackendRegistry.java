/*
 * Holds the registered backends keyed by app name in insertion order and picks one as the active
 * backend for the process. register filters and stores backends and records a default key.
 * selectActiveBackend must run after registration and before getActiveBackend, which throws until
 * a backend has been chosen. All state is static and shared by every caller.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.backend.Backend;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendRegistry {

	private static final String TAG = BackendRegistry.class.getSimpleName();

	private static LinkedHashMap<String, Backend> backends = new LinkedHashMap<String, Backend>();
	private static Backend activeBackend = null;
	private static String defaultBackendKey;

	public static void register(Backend backend) {
		// Null or invalid-config backends are dropped silently; a later backend with the same app
		// name replaces the earlier one but keeps its original insertion position.
		if (backend == null || !backend.isConfigValid()) {
			return;
		}
		backends.put(backend.getAppName(), backend);
		// The last registered backend with logging enabled becomes the default.
		if (backend.isLoggingEnabled()) {
			defaultBackendKey = backend.getAppName();
		}
	}

	public static String readActiveBackendKey(final Context context) {
		// Falls back to defaultBackendKey when no preference is stored.
		return PreferenceStore.getString(context,
				MobileShopPrefKey.ACTIVE_BACKEND, defaultBackendKey);
	}

	public static void selectActiveBackend(final Context context) {
		String key = readActiveBackendKey(context);
		// Order of preference: stored key, then default key, then the earliest registered backend;
		// with none registered it throws.
		if (backends.containsKey(key)) {
			activeBackend = backends.get(key);
		} else {
			if (backends.containsKey(defaultBackendKey)) {
				activeBackend = backends.get(defaultBackendKey);
			} else if (backends.size() > 0) {
				// Takes only the first entry and breaks, which is the earliest registered backend.
				for (Iterator<Map.Entry<String, Backend>> it = backends.entrySet()
						.iterator(); it.hasNext();) {
					activeBackend = it.next().getValue();
					break;
				}
			} else {
				throw new RuntimeException(
						"No active backend found. Please check backend configuration.");
			}
		}
	}

	public static boolean hasActiveBackend() {
		return activeBackend != null;
	}

	public static Backend getActiveBackend() {
		if (activeBackend == null) {
			throw new IllegalStateException("Backend is not initialized.");
		}
		return activeBackend;
	}
}
