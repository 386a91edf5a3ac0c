package de.rendavia.mticket.response;

import android.content.Context;
import android.content.SharedPreferences;

import de.rendavia.android.libesp.MobileShopPrefKey;

/**
 * Static access to the ticket shop's preferences, kept in the app's private shared preferences
 * under the key's name.
 */
public class BasePreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("mobileshop", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, MobileShopPrefKey key, long defaultValue) {
        return getPreferences(context).getLong(key.name(), defaultValue);
    }

    public static void setLong(Context context, MobileShopPrefKey key, long value) {
        getPreferences(context).edit().putLong(key.name(), value).apply();
    }

    public static String getString(Context context, MobileShopPrefKey key, String defaultValue) {
        return getPreferences(context).getString(key.name(), defaultValue);
    }

    /**
     * A Long is stored as a long and anything else as its text.
     */
    public static void put(Context context, MobileShopPrefKey key, Object value) {
        if (value instanceof Long) {
            setLong(context, key, (Long) value);
        } else {
            getPreferences(context).edit().putString(key.name(), String.valueOf(value)).apply();
        }
    }

}
