/*
 * Map flyout for a station: shows its name, a close button, a button that selects the station, and
 * a live departure list. The list's Vector is shared, because buildView hands it both to
 * DepartureAdapter and to a DeparturesLoader on a new thread, which fills it and starts the timer.
 * Each timer tick posts a refresh to the UI thread, and onLeave stops the timer.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.Hashtable;
import java.util.Vector;

public class StationFlyoutMap extends FlyoutContent {
    static Hashtable<String, String> stationCache;
    private        ListView     departureList;
    MapMarkerRenderer selectionHandler;
    DepartureAdapter  departureAdapter;
    ViewGroup         flyoutView;

    /**
     * Creates a new station flyout.
     */
    public StationFlyoutMap(TalnolorContext context, LocationItem content, MapDisplay parent, MapMarkerRenderer selectionHandler) {
        super(context, content, parent);
        this.selectionHandler = selectionHandler;
        buildView();
    }


    private void buildView() {
        flyoutView = (ViewGroup) LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_map_station_flyout, null);

        ((HafTextView) flyoutView.findViewById(R.id.haf_label_station)).setText(content.getName());
        (flyoutView.findViewById(R.id.haf_button_close_station)).setOnClickListener(new FlyoutCloseClickListener(this));

        // The button's tag carries the station to FlyoutSetStationClickListener.
        flyoutView.findViewById(R.id.haf_button_set_station).setTag(content);
        (flyoutView.findViewById(R.id.haf_button_set_station)).setOnClickListener(new FlyoutSetStationClickListener(this));

        departureList = (ListView) flyoutView.findViewById(R.id.haf_departures);
        Vector departures = new Vector();
        departureAdapter = new DepartureAdapter(this, talnolorContext.getContext(), departures);
        departureList.setAdapter(departureAdapter);
        departureList.setCacheColorHint(talnolorContext.getContext().getResources().getColor(R.color.haf_transparent));

        (new Thread(new DeparturesLoader(this, departures))).start();
    }


    @Override
    public View getContentView() {
        return flyoutView;
    }

    @Override
    public View getView() {
        return flyoutView;
    }

    @Override
    protected void onTimer() {
        super.onTimer();
        if (departureAdapter != null) {
            talnolorContext.getApp().runOnUiThread(new RefreshDeparturesRunnable(this));
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        stopTimer();
        if (TalnolorUtils.getSdkVersion() < 11) {
            System.gc();
        }
    }
}
