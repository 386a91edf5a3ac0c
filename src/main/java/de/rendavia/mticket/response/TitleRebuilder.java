/*
 * Rebuilds the page header on the UI thread from the page's items. Item 0 gets the TITLE style and
 * the others HEADER, and null entries are skipped. The header is made visible only in menu bar
 * mode 0 and is never hidden here.
 */
package de.rendavia.mticket.response;

import android.widget.LinearLayout;

class TitleRebuilder implements Runnable {

    final ResponsePage owner;

    TitleRebuilder(ResponsePage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (TalnolorUtils.getMenuBarMode(owner.talnolorContext) == 0) {
            owner.headerContainer.setVisibility(LinearLayout.VISIBLE);
        }

        owner.headerContainer.removeAllViews();
        LinearLayout.LayoutParams params;
        // Walking backwards and inserting at 0 keeps array order. For items A, B, C: C is added,
        // then B before it, then A, giving A, B, C.
        for (int i = owner.items.length - 1; i >= 0; i--) {
            PageItem item = owner.items[i];
            if (item != null) {
                if (i == 0) {
                    item.setStyle("TITLE");
                } else {
                    item.setStyle("HEADER");
                }
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout view = item.createLayout(i);
                owner.headerContainer.addView(view, 0, params);
            }
        }
    }
}
