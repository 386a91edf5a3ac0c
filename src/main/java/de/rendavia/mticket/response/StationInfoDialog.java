package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Station information of a section: title, text, further info lines, phone and web address. Its
 * OK button returns to the parent screen.
 */
public class StationInfoDialog extends AbstractDialogHolder implements DialogInterface.OnClickListener {
    private final String title;
    private final String text;
    private final String phone;
    private final String url;
    private final String stationName;
    private final String[] infoTexts;
    private final BaseScreenFragment parent;
    private Dialog dialog;

    public StationInfoDialog(TalnolorContext context, String title, String text, String phone, String url,
                             String stationName, String[] infoTexts, BaseScreenFragment parent) {
        super(context);
        this.title = title;
        this.text = text;
        this.phone = phone;
        this.url = url;
        this.stationName = stationName;
        this.infoTexts = infoTexts;
        this.parent = parent;
    }

    /**
     * Built on the first call, which the app makes on the UI thread when it shows the dialog.
     */
    @Override
    public Dialog getDialog() {
        if (dialog != null) {
            return dialog;
        }
        StringBuilder message = new StringBuilder();
        appendLine(message, text);
        if (infoTexts != null) {
            for (String line : infoTexts) {
                appendLine(message, line);
            }
        }
        appendLine(message, phone);
        appendLine(message, url);
        dialog = new AlertDialog.Builder(talnolorContext.getContext())
                .setTitle(TextUtils.isEmpty(title) ? stationName : title)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, this)
                .create();
        return dialog;
    }

    private static void appendLine(StringBuilder message, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(line);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        talnolorContext.getApp().pushPageOnCurrentStack(parent, this, 9);
    }
}
