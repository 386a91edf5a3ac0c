/*
 * Runs on the UI thread after a profile change: shows the empty view only when no journeys remain,
 * then gives the list a new adapter over the profile's current journey list instead of updating
 * the old one.
 */
package de.rendavia.mticket.response;

import android.view.View;

class MyRoutesRefreshRunnable implements Runnable {

    final MyRoutesPage parent;

    MyRoutesRefreshRunnable(MyRoutesPage parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if(CloudAccount.getCurrentProfile().getJourneys().size() > 0){
            this.parent.emptyView.setVisibility(View.GONE);
        } 
        else{
            this.parent.emptyView.setVisibility(View.VISIBLE);
        }
        UserProfile profile = CloudAccount.getCurrentProfile();
        RouteEntryAdapter adapter = new RouteEntryAdapter(this.parent, this.parent.talnolorContext.getApp(), this.parent.talnolorContext, this.parent, profile, profile.getJourneys());
        this.parent.listView.setAdapter(adapter);
    }
}
