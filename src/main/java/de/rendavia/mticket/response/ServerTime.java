/*
 * Estimates server time by adding a stored offset to the local clock. The offset is cached in a
 * static field and loaded from preferences on first use, with 0 as the default.
 * setServerTimeOffset updates the cache and the preferences together.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.android.libesp.MobileShopPrefKey;

import java.util.Calendar;

public class ServerTime {

    private static final String TAG = ServerTime.class.getSimpleName();
	private static Long serverTimeOffset = null;

    // Since all methods in this class are static, private constructor
    // avoids instantiation
    private ServerTime() {
    }

    public static Calendar getServerCalendar(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerTimeMillis(context));
        return calendar;
    }

    public static long getServerTimeMillis(Context context) {
        // Example: an offset of 5000 and a local time of 1,000,000 ms give 1,005,000 ms; a
        // negative offset moves the result back.
        return getServerTimeOffset(context) + System.currentTimeMillis();
    }

    public static long getServerTimeOffset(Context context) {
        if (serverTimeOffset == null) {
            serverTimeOffset = PreferenceStore.getLong(context, MobileShopPrefKey.SERVER_TIME_OFFSET, 0l);
        }
        return serverTimeOffset;
    }

    public static void setServerTimeOffset(Context context, final long offset) {
        serverTimeOffset = offset;
        PreferenceStore.put(context, MobileShopPrefKey.SERVER_TIME_OFFSET, Long.valueOf(offset));
    }

}
