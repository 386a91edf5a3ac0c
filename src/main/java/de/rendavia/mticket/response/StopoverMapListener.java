/*
 * When a station is chosen on the stopover map, opens a request for it through the dialog's
 * overview fragment; the index is ignored.
 */
package de.rendavia.mticket.response;

class StopoverMapListener implements StationListener
{
    final StopoverOptionsDialog owner;

    StopoverMapListener(StopoverOptionsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onStationChosen(LocationItem stop, int index)
    {
        owner.overview.openRequest(stop);
    }
}
