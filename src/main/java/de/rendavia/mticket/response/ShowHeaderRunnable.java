/*
 * Posted by DeparturesLoader after entries arrive; it makes the flyout's list header visible on
 * the UI thread.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class ShowHeaderRunnable implements Runnable {
    final DeparturesLoader owner;

    ShowHeaderRunnable(DeparturesLoader o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.owner.flyoutView.findViewById(R.id.haf_list_header).setVisibility(View.VISIBLE);
    }
}
