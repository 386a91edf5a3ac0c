/*
 * Records a chosen trip as the outbound leg of the owner's journey query in every case, replacing
 * any earlier origin, and copies the owner's return request into the destination mode. It then
 * builds the trip's details page and adds its content view, transparent from API 11 on, beside the
 * overview content, where the registered LayoutWaiter acts after the requested layout pass.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Vector;

class AddOutboundRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;
    final Trip connection;
    final int index;
    final ViewGroup container;
    final Vector items;

    AddOutboundRunnable(ConnectionOverviewScreen owner, Trip connection, int index, ViewGroup container, Vector items)
    {
        this.owner = owner;
        this.connection = connection;
        this.index = index;
        this.container = container;
        this.items = items;
    }

    @Override
    public void run()
    {
        owner.pendingTask = null;
        owner.journeyQuery.origin = connection;
        owner.journeyQuery.originMode = owner.originRequest;
        // destinationMode is copied even when returnRequest is null, which
        // RouteState.isDestinationMissing then reports as a missing destination.
        owner.journeyQuery.destinationMode = owner.returnRequest;
        owner.journeyQuery.originIndex = index;
        owner.journeyQuery.originTime = owner.combiner;
        container.setBackgroundDrawable(null);
        ConnectionOverviewScreen parent = owner;
        
        ConnectionDetailsFragment page = new ConnectionDetailsFragment(owner.talnolorContext, connection, items, parent, owner.getMode(), 0);
        page.setRouteState(owner.journeyQuery);
        ViewGroup view = ConnectionDetailsFragment.createContentView(owner.talnolorContext, connection, owner.cachedViews, parent, owner.getMode(), owner.journeyQuery, 0);
        final ViewTreeObserver track = view.getViewTreeObserver();
        track.addOnGlobalLayoutListener(new LayoutWaiter(owner, page, view, container, connection));
        view.requestLayout();
        if(TalnolorUtils.getSdkVersion() >= 11)
            view.setAlpha(0.0F);
        ViewGroup contentParent = (ViewGroup)owner.contentView.getParent();
        contentParent.addView(view);
        contentParent.invalidate();
    }
}
