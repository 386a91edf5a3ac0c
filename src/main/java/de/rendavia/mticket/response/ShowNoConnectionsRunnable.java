/*
 * Replaces everything in the overview's content view with the inflated no-connections layout,
 * giving it id 999, and wires its back button to a BackClickListener that sends the screen's
 * backAction. UpdateNoConnectionsRunnable looks up id 999 to reuse this view.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class ShowNoConnectionsRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;

    ShowNoConnectionsRunnable(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.contentView.removeAllViews();
        View noConnView = owner.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_no_connections_found, null);
        noConnView.setId(999);
        owner.contentView.addView(noConnView);
        owner.contentView.findViewById(R.id.connoverview_no_found_back).setOnClickListener(new BackClickListener(this));
        owner.contentView.requestLayout();
    }
}
