/*
 * Receives location tracker events for the GPS request started by GpsLocateTask. A position update
 * turns the coordinates into a favourite LocationItem labelled with the current date and time, and
 * passes it to the input screen's onStationChosen. Progress and start events instead cancel the
 * dialog, which runs GpsCancelListener and leaves the screen. Each handler does nothing while the
 * static dialog field is still null.
 */
package de.rendavia.mticket.response;

class GpsLocationCallback implements LocationTrackerCallback {
    final GpsLocateTask owner;

    GpsLocationCallback(GpsLocateTask o) {
        owner = o;
    }

    @Override
    public void onProgress(int lat, int lon, float err) {
        if (LocationInputScreen.progressDialog != null) {
            LocationInputScreen.progressDialog.cancel();
        }
    }

    @Override
    public void onUpdate(int lat, int lon, float err) {
        if (LocationInputScreen.progressDialog != null) {
            DateTimeUtil date = new DateTimeUtil();
            String name = TalnolorTexts.getText("ORTUNG") + " " + TalnolorTexts.formatDate(owner.owner.talnolorContext, date) + " " + TalnolorTexts.formatClock(date);

            LocationItem station = new LocationItem(name, "A=16@O=" + name + "@X=" + lon + "@Y=" + lat);
            station.setPosX(lon);
            station.setPosY(lat);
            station.setType(3);
            station.setFavorite(true);

            // Calling dismiss rather than cancel closes the dialog without running
            // GpsCancelListener, so the screen change comes from onStationChosen alone.
            LocationInputScreen.progressDialog.dismiss();
            owner.owner.onStationChosen(station, 0);
        }
    }

    @Override
    public void onStart(int delay) {
        if (LocationInputScreen.progressDialog != null) {
            LocationInputScreen.progressDialog.cancel();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onChange(int lat, int lon, float acc) {
    }
}
