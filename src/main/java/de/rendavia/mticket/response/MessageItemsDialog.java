/*
 * Builds a non-cancelable AlertDialog with an optional title, an optional message and a list of
 * string-resource items; tapping an item closes the dialog and then reaches the caller's listener.
 * The int-message constructor resolves the resource and delegates to the String one. The dialog is
 * only created here, not shown, and callers reach it through getDialog.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class MessageItemsDialog {

    AlertDialog dialog;

    public MessageItemsDialog(TalnolorContext provider, int title, int msg, int[] items,
                              AdapterView.OnItemClickListener callback) {
        // A message id of 0 or below becomes null, which later hides the message view.
        this(provider, title, msg > 0 ? provider.getContext().getResources().getString(msg) : null,
                items, callback);
    }

    public MessageItemsDialog(TalnolorContext provider, int title, String msg, int[] items,
                              AdapterView.OnItemClickListener callback) {
        View dialogView = View.inflate(provider.getContext(), R.layout.haf_message_items_dialog,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(provider.getContext());

        // A title id of 0 or below leaves the dialog without a title.
        if (title > 0)
            builder.setTitle(title);

        TextView tv = (TextView) dialogView.findViewById(R.id.haf_msgitems_dlg_msg);
        if (msg != null)
            tv.setText(msg);
        else
            tv.setVisibility(View.GONE);
        builder.setView(dialogView);
        // Back presses can't dismiss it, so in this code the dialog closes only through an item
        // click.
        builder.setCancelable(false);
        ListView list = (ListView) dialogView.findViewById(R.id.haf_msgitems_dlg_list);
        Resources r = provider.getContext().getResources();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(provider.getContext(),
                R.layout.haf_msg_dlg_item);
        // A null items array yields an empty list rather than an error.
        if (items != null) {
            for (int item : items) {
                adapter.add(r.getString(item));
            }
        }
        list.setAdapter(adapter);
        // The listener keeps a reference to this object and reads dialog only when clicked, after
        // the assignment below.
        list.setOnItemClickListener(new DismissingItemClickListener(this, callback));

        dialog = builder.create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
