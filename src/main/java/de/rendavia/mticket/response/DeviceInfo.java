/*
 * Reports device properties and caches three of them in static fields, with -1 meaning not yet
 * computed. getThreadPoolSize builds on the cached memory class and processor count, and
 * isNetworkAvailable checks connectivity. The other methods format Build fields as text.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Provides some device information.
 */
public class DeviceInfo {

	private static int memoryClassCache = -1;
	private static int processorCountCache = -1;
	private static int threadPoolSizeCache = -1;

    @SuppressLint("NewApi")
	public static int getMemoryClass(final Context context) {
        // Computed once per process; below ECLAIR a fixed 16 is used instead of asking
        // ActivityManager.
        if (memoryClassCache < 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				memoryClassCache = am.getMemoryClass();
			} else {
				memoryClassCache = 16;
			}
		}
		return memoryClassCache;
	}

	public static int getProcessorCount() {
		if (processorCountCache < 0) {
			processorCountCache = Runtime.getRuntime().availableProcessors();
		}
		return processorCountCache;
	}
	
	public static int getThreadPoolSize(final Context context) {
		if (threadPoolSizeCache < 0) {
			// A memory class of 32 or less gives one thread; otherwise processors plus one, so 64
			// with 4 cores gives 5.
			if (getMemoryClass(context) <= 32) {
				threadPoolSizeCache = 1;
			} else {
				// one per core plus one
				threadPoolSizeCache = getProcessorCount() + 1;
			}
		}
		return threadPoolSizeCache;
	}

	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // The active network counts only if it is available and connected or connecting. Otherwise
        // any network that passes both tests is accepted.
        if (ni == null || !ni.isAvailable() || !ni.isConnectedOrConnecting()) {
			// fall back to checking all networks
            for (final NetworkInfo anInfo : cm.getAllNetworkInfo()) {
				if (anInfo.isAvailable() && anInfo.isConnectedOrConnecting()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel(boolean showDevice) {
		String result = Build.MODEL;
		if (showDevice) {
			// With showDevice, the device name is appended in parentheses after the model.
			result += " (" + Build.DEVICE + ")";
		}
		return result;
	}

	public static String getBuildDisplay() {
		return Build.DISPLAY;
	}

	public static String getOsVersion(final boolean showSdk) {
		String result = "Android " + Build.VERSION.RELEASE;
		if (showSdk) {
			// With showSdk, " (SDK: n)" follows "Android " and the release string.
			result += " (SDK: " + Build.VERSION.SDK_INT + ")";
		}
		return result;
	}
}
