/*
 * Wraps an item click listener so that choosing an entry in a MessageItemsDialog first closes that
 * dialog and then hands the same click arguments on to the wrapped listener.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class DismissingItemClickListener implements AdapterView.OnItemClickListener {

    final MessageItemsDialog owner;
    final AdapterView.OnItemClickListener listener;

    DismissingItemClickListener(MessageItemsDialog owner, AdapterView.OnItemClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is read here at click time because MessageItemsDialog attaches this listener
        // before it assigns its dialog field, so reading it in the constructor would give null.
        owner.dialog.dismiss();
        listener.onItemClick(parent, view, position, id);
    }

}
