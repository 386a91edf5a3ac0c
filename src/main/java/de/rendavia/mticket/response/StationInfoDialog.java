package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Station information of a section: title, text, further info lines, phone and web address. Its
 * OK button returns to the parent screen.
 */
public class StationInfoDialog extends BaseScreenFragment implements DialogInterface.OnClickListener {
    private final String title;
    private final String text;
    private final String phone;
    private final String url;
    private final String stationName;
    private final String[] infoTexts;
    private final BaseScreenFragment parent;

    public StationInfoDialog(AppContextProvider2 context, String title, String text, String phone, String url,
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        appendLine(message, text);
        if (infoTexts != null) {
            for (String line : infoTexts) {
                appendLine(message, line);
            }
        }
        appendLine(message, phone);
        appendLine(message, url);
        return new AlertDialog.Builder(talnolorContext.getContext())
                .setTitle(TextUtils.isEmpty(title) ? stationName : title)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, this)
                .create();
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
