package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * Flyout for a point of interest: its name as the header, with the close and set-as-station
 * buttons of the position flyout. With nearby stops the label below gets the name of the nearest
 * stop, looked up as for the current position.
 */
public class PoiFlyout extends CurrentPositionFlyout {

    public PoiFlyout(TalnolorContext context, LocationItem content, MapDisplay owner, MapMarkerRenderer listener, boolean useNearbyStops) {
        super(context, content, owner, listener);
        ((HafTextView) getContentView().findViewById(R.id.haf_label_header)).setText(content.getName());
        if (useNearbyStops) {
            new Thread(new StationNameLoader(this, (HafTextView) getContentView().findViewById(R.id.haf_label_station))).start();
        }
    }
}
