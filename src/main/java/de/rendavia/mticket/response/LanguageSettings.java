package de.rendavia.mticket.response;

import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Stores the chosen language settings.
 */
public class LanguageSettings {
    /**
     * The singleton instance.
     */
    private static LanguageSettings instance;
    /**
     * Settings store for the language keys.
     */
    private RecordStoreCache settings;

    /**
     * Keeps the resources that we use to translate from system language.
     */
    private Resources resources;

    /**
     * Sets the currently configured value for the language that the user should get content in.
     */
    public static void setLanguage(TalnolorContext context, Locale newLanguage) {
        getInstance(context).storeLanguage(newLanguage);
    }

    /**
     * Stores the given locale as the system language.
     */
    public static void setSystemLanguage(TalnolorContext context, Locale newLanguage) {
        getInstance(context).storeSystemLocale(newLanguage);
    }

    /**
     * Returns the stored system language, or null if none is stored.
     */
    public static Locale getLanguage(TalnolorContext context) {
        return getInstance(context).getSystemLocale();
    }

    /**
     * Returns the language to use: the system language right after it changed, else the user's
     * language when logged in, else the stored language, else the system language.
     */
    public static Locale getSystemLanguage(TalnolorContext context) {
        return getInstance(context).resolveLocale();
    }

    /**
     * Created once; the first context's store and resources stay in use, later contexts are
     * ignored.
     */
    private static LanguageSettings getInstance(TalnolorContext context) {
        if (instance == null) {
            instance = new LanguageSettings(context);
        }
        return instance;
    }

    /**
     * Whether the system language changed since it was last stored.
     */
    private boolean systemLanguageChosen = false;

    private LanguageSettings(TalnolorContext context) {
        settings = RecordStoreCache.open(context, "settings.language");
        resources = context.getContext().getResources();
    }

    Locale resolveLocale() {
        Locale locale;
        // A changed system language wins once, then the flag resets so later calls follow the
        // normal order.
        if (systemLanguageChosen) {
            systemLanguageChosen = false;
            locale = new Locale(settings.getString("qixxit.systemlang"));
        } else if (!CloudAccount.isLoggedIn() || !hasUserLanguage()) {
            // Without a user language or login, the stored language wins, else the system
            // language.
            locale = hasLanguage() ? new Locale(settings.getString("qixxit.lang")) : new Locale(settings.getString("qixxit.systemlang"));
        } else {
            locale = new Locale(settings.getString("qixxit.userlang"));
        }
        return locale;
    }

    /**
     * Stores the new given language as the current desired content language.
     */
    void storeLanguage(Locale to) {
        // Only the language part is matched, so en_GB and en_US store the same code.
        String lang = codeFor(to);

        // Logged-in users also get the user key, which outranks the stored language while logged
        // in.
        if (CloudAccount.isLoggedIn()) {
            settings.putString("qixxit.userlang", lang);
        }
        // The general key is always written, so it still applies after logout.
        settings.putString("qixxit.lang", lang);
    }

    Locale getSystemLocale() {
        return settings.contains("qixxit.systemlang") ? new Locale(settings.getString("qixxit.systemlang")) : null;
    }

    /**
     * Stores the given locale as the system language.
     */
    void storeSystemLocale(Locale systemLanguage) {
        String oldSystemLanguage = null;
        if (settings.contains("qixxit.systemlang")) {
            oldSystemLanguage = settings.getString("qixxit.systemlang");
        }
        String lang = codeFor(systemLanguage);

        // Only a change counts; the first store leaves the flag false because no old value exists.
        systemLanguageChosen = oldSystemLanguage != null && !oldSystemLanguage.equals(lang);
        settings.putString("qixxit.systemlang", lang);
    }

    private String codeFor(Locale systemLanguage) {
        String[] supported = resources.getStringArray(R.array.haf_supported_language_codes);
        // binarySearch needs the resource array sorted by code, otherwise supported codes can be
        // missed.
        int index = Arrays.binarySearch(supported, systemLanguage.getLanguage());
        // if the language is not in the supported list, fall back to the entry at index 1.
        return supported[index < 0 ? 1 : index];
    }

    /**
     * Whether a previous language is stored.
     */
    boolean hasLanguage() {
        return settings.contains("qixxit.lang");
    }

    boolean hasUserLanguage() {
        return settings.contains("qixxit.userlang");
    }
}
