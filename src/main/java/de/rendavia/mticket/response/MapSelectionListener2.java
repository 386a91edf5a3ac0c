package de.rendavia.mticket.response;

class MapSelectionListener2 implements StationListener
{
    final StopoverOptionsDialog owner;

    MapSelectionListener2(StopoverOptionsDialog owner)
    {
        this.owner = owner;
    }

    /**
     * Forwards the stop chosen on the map. The index is ignored.
     */
    @Override
    public void onStationChosen(LocationItem stop, int index)
    {
        owner.overview.openRequest(stop);
    }
}
