/*
 * Dialog OK handler that writes the dialog's working checkbox states back into the filter list
 * items.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class FilterConfirmListener implements DialogInterface.OnClickListener {

    final MapScreen fragment;

    final boolean[] checked;

    FilterConfirmListener(MapScreen fragment, boolean[] checked) {
        this.fragment = fragment;
        this.checked = checked;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The item at index i takes checked[i], so the adapter must hold at least checked.length
        // items.
        for (int i = 0; i < checked.length; i++) {
            ToggleListAdapter adapter = (ToggleListAdapter) fragment.filterList.getAdapter();
            adapter.getItem(i).setChecked(checked[i]);
        }
        // The dialog is dismissed only after every state has been written back.
        dialog.dismiss();
    }
}
