package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import de.talnolor.android.qixxit.R;

/**
 * Shows a one-time hint dialog about the myQixxit filters.
 */
public final class FilterHintDialog {

    /**
     * The application context provider.
     */
    TalnolorContext host;

    /**
     * The hint dialog.
     */
    AlertDialog dialog;

    /**
     * Singleton instance.
     */
    private static FilterHintDialog instance;

    /**
     * One shared instance; each call replaces its host, so the latest caller's context is used.
     */
    public static FilterHintDialog getInstance(TalnolorContext host) {
        if (instance == null) {
            instance = new FilterHintDialog();
        }
        instance.host = host;
        return instance;
    }

    /**
     * Constructor.
     */
    private FilterHintDialog() {
        // ignored
    }

    /**
     * Shows the hint dialog once, unless the user is logged in.
     */
    public void showHintIfNeeded() {
        // Logged-in users never see the hint.
        if (CloudAccount.isLoggedIn()) {
            return;
        }
        SharedPreferences settings = host.getContext().getSharedPreferences("myqixxitfilterhint", 0);

        if (settings.getBoolean("hintshown", false)) {
            return;
        }

        // Written before showing, so the hint appears at most once even if showing fails.
        settings.edit().putBoolean("hintshown", true).commit();

        // show the dialog

        int[] buttontitles = {R.string.haf_myqixxit_filter_dialog_button_myqixxit,
                R.string.haf_myqixxit_filter_dialog_button_close};
        // Button order matches the listener's indexes: 0 opens settings, 1 closes.
        FilterHintItemClickListener listener = new FilterHintItemClickListener(this);
        dialog = new MessageItemsDialog(host, R.string.haf_myqixxit_filter_dialog_title,
                R.string.haf_myqixxit_filter_dialog_message, buttontitles, listener).getDialog();
        dialog.show();
    }
}
