package de.rendavia.mticket.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * The push subscriber's settings, kept in the app's private shared preferences. An unset value
 * reads as "".
 */
public class PushSettings {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return getPreferences(context).getString("userId", "");
    }

    public static void setUserId(Context context, String userId) {
        getPreferences(context).edit().putString("userId", userId).apply();
    }

    public static String getPushMail(Context context) {
        return getPreferences(context).getString("pushMail", "");
    }

    public static void setPushMail(Context context, String pushMail) {
        getPreferences(context).edit().putString("pushMail", pushMail).apply();
    }

    /**
     * The id the push service handed out on registration, as the push library keeps it.
     */
    public static String getRegistrationId(Context context) {
        return C2DMBaseReceiver.getRegistrationId(context);
    }

}
