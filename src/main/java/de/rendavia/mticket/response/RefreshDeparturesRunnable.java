/*
 * Posted to the UI thread on each flyout timer tick. The notifyDataSetChanged call reruns
 * DepartureAdapter.getView, which updates countdowns when the minute changes.
 */
package de.rendavia.mticket.response;

class RefreshDeparturesRunnable implements Runnable {
    final StationFlyoutMap owner;

    RefreshDeparturesRunnable(StationFlyoutMap o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.departureAdapter.notifyDataSetChanged();
    }
}
