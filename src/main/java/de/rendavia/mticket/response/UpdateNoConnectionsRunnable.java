/*
 * Stops and drops any running view animations on the overview, then decides what the content area
 * shows. With noConnections set it tracks the empty screen and shows the no-connections layout in
 * its return-filter form with its own back button; with a filter active it shows the filter form
 * of the same layout; otherwise it loads results if no route is loaded yet and posts a scroll
 * reset on the loading view. An existing view with id 999 is reused, so repeated runs share one
 * view.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class UpdateNoConnectionsRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;

    UpdateNoConnectionsRunnable(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // clearAnimation stops each view's animation, and the slot is set to null to drop the
        // reference.
        for(int i = 0; i < owner.animatedViews.length; i++)
            if(owner.animatedViews[i] != null)
            {
                owner.animatedViews[i].clearAnimation();
                owner.animatedViews[i] = null;
            }

        if(owner.noConnections)
        {
            owner.trackScreen("QIXXIT_DE_DE_AD_Result_ReisekettenUebersichtKeine", "QIXXIT_DE_DE_AD_Result");
            View noConnView;
            if(owner.contentView.findViewById(999) != null)
                noConnView = owner.contentView.findViewById(999);
            else
                noConnView = owner.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_no_connections_found, null);
            noConnView.setId(999);
            // Both variants hide the plain back button and message before showing their own text.
            noConnView.findViewById(R.id.connoverview_no_found_back).setVisibility(View.GONE);
            noConnView.findViewById(R.id.text_no_connections_found).setVisibility(View.GONE);
            noConnView.findViewById(R.id.text_returnfilter_no_connections_found).setVisibility(View.VISIBLE);
            noConnView.findViewById(R.id.connoverview_returnfilter_no_found_back).setVisibility(View.VISIBLE);
            noConnView.findViewById(R.id.connoverview_returnfilter_no_found_back).setOnClickListener(new ConnectionClickListener(this));
            // Added only when no view with id 999 was found, so a second copy is never inserted.
            if(owner.contentView.findViewById(999) == null)
                owner.contentView.addView(noConnView);
        } else
        if(owner.filterActive)
        {
            View noConnView;
            if(owner.contentView.findViewById(999) != null)
                noConnView = owner.contentView.findViewById(999);
            else
                noConnView = owner.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_no_connections_found, null);
            noConnView.setId(999);
            noConnView.findViewById(R.id.connoverview_no_found_back).setVisibility(View.GONE);
            noConnView.findViewById(R.id.text_no_connections_found).setVisibility(View.GONE);
            noConnView.findViewById(R.id.text_filter_no_connections_found).setVisibility(View.VISIBLE);
            if(owner.contentView.findViewById(999) == null)
                owner.contentView.addView(noConnView);
        } else
        {
            if(!owner.routeLoaded)
                owner.loadResults();
            // When loadingView is null, no scroll reset is posted.
            if(owner.loadingView != null)
                owner.loadingView.post(new ScrollResetTask(this));
        }
    }
}
