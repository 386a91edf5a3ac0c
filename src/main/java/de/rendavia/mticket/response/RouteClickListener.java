/*
 * Opens connection details for a saved journey by building a request from its departure and
 * arrival with a fresh DateTimeUtil, loading the connection and pushing the details page with the
 * page on top at click time.
 */
package de.rendavia.mticket.response;

import android.view.View;

class RouteClickListener implements View.OnClickListener {

    final MyBookingsPage parent;
	private Journey route;
	
	RouteClickListener(MyBookingsPage parent, Journey route) {
        this.parent = parent;
		this.route = route;
	}

	@Override
	public void onClick(View v) {
		JourneyRequest request = new JourneyRequest(route.getDepartureLocation(), route.getArrivalLocation(), new DateTimeUtil());
    	BaseScreenFragment page = this.parent.talnolorContext.getApp().getTopPage();
		Trip connection = route.loadConnection(this.parent.talnolorContext);
        // If loading returns null, the click does nothing.
        if (connection != null)
            this.parent.talnolorContext.getApp().pushPageOnCurrentStack(new ConnectionDetailsFragment(this.parent.talnolorContext, connection, page,request, 0), null, 7);
	}
}
