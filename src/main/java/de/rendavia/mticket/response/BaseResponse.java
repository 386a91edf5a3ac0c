package de.rendavia.mticket.response;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session with the ticket service: how requests authenticate, and the stored user name and
 * password. Without stored credentials requests go out anonymously.
 */
public class BaseResponse {

    private static final String PREFERENCES = "ticket_session";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * How a request to the ticket service authenticates.
     */
    public enum AuthType {
        USER_PASSWORD, ANONYMOUS, SSO
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AuthType getAuthType(Context context) {
        return preferences(context).contains(KEY_USERNAME) ? AuthType.USER_PASSWORD : AuthType.ANONYMOUS;
    }

    public static String getUsername(Context context) throws UsernameMissingException {
        String username = preferences(context).getString(KEY_USERNAME, null);
        if (username == null || username.length() == 0) {
            throw new UsernameMissingException();
        }
        return username;
    }

    public static String getPassword(Context context) throws PasswordMissingException {
        String password = preferences(context).getString(KEY_PASSWORD, null);
        if (password == null || password.length() == 0) {
            throw new PasswordMissingException();
        }
        return password;
    }

    /**
     * A rejected request ends the session only when one is stored.
     */
    public static boolean shouldResetSession(Context context) {
        return getAuthType(context) == AuthType.USER_PASSWORD;
    }

    public static void resetSession(Context context) {
        preferences(context).edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).apply();
    }
}
