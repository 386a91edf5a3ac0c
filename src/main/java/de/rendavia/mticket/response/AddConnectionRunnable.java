/*
 * Records a chosen trip as either the outbound or the return leg of the owner screen's shared
 * journey query. It then builds a details page for that trip and inserts the page's content view,
 * fully transparent, next to the overview's content, so that a LayoutWaiter can take over once the
 * view has been laid out. The trip fills the origin slot while no origin is set or no return
 * request exists; otherwise it fills the destination slot. Both branches of the page build are
 * identical, so the leg that was filled changes only the route state handed to the page, not how
 * the view is added.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Vector;

class AddConnectionRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;
    final Trip connection;
    final int index;
    final ViewGroup container;
    final Vector items;

    AddConnectionRunnable(ConnectionOverviewScreen owner, Trip connection, int index, ViewGroup container, Vector items)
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
        // Clears the owner's pending-task reference before anything else, so the owner no longer
        // holds this runnable as its scheduled selection.
        owner.pendingTask = null;
        // Example: with no return request, every selection lands in the origin slot and replaces
        // any earlier one; with a return request and an origin already set, the trip becomes the
        // destination instead.
        if(owner.journeyQuery.origin == null || owner.returnRequest == null)
        {
            owner.journeyQuery.origin = connection;
            owner.journeyQuery.originMode = owner.originRequest;
            owner.journeyQuery.originIndex = index;
            owner.journeyQuery.originTime = owner.combiner;
        } else
        {
            owner.journeyQuery.destination = connection;
            owner.journeyQuery.destinationMode = owner.returnRequest;
            owner.journeyQuery.destinationIndex = index;
            owner.journeyQuery.destinationTime = owner.combiner;
        }
        container.setBackgroundDrawable(null);
        ConnectionOverviewScreen parent = owner;
        if(owner.journeyQuery.origin == null || owner.journeyQuery.destination == null)
        {
            ConnectionDetailsFragment page = new ConnectionDetailsFragment(owner.talnolorContext, connection, items, parent, owner.getMode(), 0);
            page.setRouteState(owner.journeyQuery);
            ViewGroup view = ConnectionDetailsFragment.createContentView(owner.talnolorContext, connection, owner.cachedViews, parent, owner.getMode(), owner.journeyQuery, 0);
            // The LayoutWaiter gets the page, view, container and trip, and requestLayout forces
            // the pass that fires it.
            final ViewTreeObserver track = view.getViewTreeObserver();
            track.addOnGlobalLayoutListener(new LayoutWaiter(owner, page, view, container, connection));
            view.requestLayout();
            // From API 11 the view starts fully transparent so it is not seen before the layout
            // listener acts; older versions have no View.setAlpha and show it at once.
            if(TalnolorUtils.getSdkVersion() >= 11)
                view.setAlpha(0.0F);
            // The view goes into the parent of the owner's contentView, so it sits beside the
            // overview rather than inside it, and contentView must already be attached for the
            // cast and addView to work.
            ViewGroup contentParent = (ViewGroup)owner.contentView.getParent();
            contentParent.addView(view);
            contentParent.invalidate();
        } else
        {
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
}
