/*
 * Confirm handler of a language dialog. It reads the chosen index from slot 0 of the shared array
 * and stores that language only if it differs from the current locale's language. It restarts the
 * app in both cases.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

import java.util.Locale;

class LanguageChooser implements DialogInterface.OnClickListener {
    final ConnectionRequestScreen owner;
    final String[] languages;
    final int[] selected;
    final Locale currentLocale;

    LanguageChooser(ConnectionRequestScreen obj, String[] lang, int[] sel, Locale loc) {
        this.owner = obj;
        languages = lang;
        selected = sel;
        currentLocale = loc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!languages[selected[0]].equals(currentLocale.getLanguage()))
            LanguageSettings.setLanguage(owner.talnolorContext, new Locale(languages[selected[0]]));
        owner.talnolorContext.getApp().restartApp();
    }
}
