package de.rendavia.mticket.response;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user chose to a context that runs without the app, such as a widget
 * service.
 */
public class AppSettings {

    public static void load(TalnolorContext context) {
        Locale language = LanguageSettings.getSystemLanguage(context);
        if (language == null) {
            return;
        }
        Locale.setDefault(language);
        Resources res = context.getContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = language;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
