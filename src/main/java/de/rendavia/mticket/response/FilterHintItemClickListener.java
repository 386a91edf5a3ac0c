/*
 * Handles taps in the filter hint dialog's item list. Index 0 closes the dialog and opens the
 * myQixxit screen as a page, index 1 only closes the dialog, and any other index does nothing.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class FilterHintItemClickListener implements AdapterView.OnItemClickListener {
    final FilterHintDialog owner;

    FilterHintItemClickListener(FilterHintDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if (index == 0) {
            owner.dialog.dismiss();
            owner.host.getApp().showPages(new MyQixxitScreen(owner.host),
                    null,
                    "myqixxit", 12, true);

        } else if (index == 1 && owner.dialog != null) {
            owner.dialog.dismiss();
        }
    }
}
