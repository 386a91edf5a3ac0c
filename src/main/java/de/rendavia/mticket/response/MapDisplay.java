/*
 * Map view abstraction that the map screen and its tasks drive. It exposes the view, a state
 * bundle for saving and restoring, zoom and scrolling, POI markers and the traffic layer.
 * Instances come from a MapViewFactory through MapViewProvider.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

public interface MapDisplay {

    View getMapView();

    Bundle getState();

    AbstractDialogHolder createOverlay(TalnolorContext context, BaseScreenFragment baseScreen);

    LocationItem getSelectedPoi();

    PoiTemplate getSelectedTemplate();

    String getLabel(TalnolorContext context);

    void resetView();

    /**
     * ToggleIconClickListener passes the screen's map mode here, either 0 or 1.
     */
    void setZoom(int mapMode);

    float getZoom();

    void scrollBy(int dx, int dy);

    void zoomTo(int posX, int posY, float zoom);

    void setBounds(int top, int left, int width, int height);

    void showPopup(int left, int top, int width, int height, View popup,
                   int willNotDraw);

    void loadState(Bundle savedState);

    void addListener(RouteSectionBuilder mapSelectionListener);

    /**
     * TrafficLayer asks for a forced refresh when the layer mode changes, and passes visible false
     * when it clears its POIs.
     */
    void refreshLayer(TrafficLayer trafficLayer, boolean visible, boolean force);

    void setMarkerRenderer(MapMarkerRenderer mapMarkerRenderer);

    /**
     * The marker tasks call this for markers they are dropping from their own marker lists.
     */
    void addPoi(LocationItem marker);

    void addPoiMarker(LocationItem poi, Bitmap poiIcon, boolean selected, boolean visible, boolean animated);

    void setPoiSelected(LocationItem poi, boolean selected);

    void addPoiPair(LocationItem first, LocationItem second, Bitmap bitmap, float scale);

    /**
     * It is called with an idle timeout of 5000 from the refresh timer and 300000 from the overlay
     * button.
     */
    void setOverlayVisible(boolean followLocation, boolean animate, long idleTimeout);

    boolean isMapReady();

    boolean isPoiInView(LocationItem marker);

    /**
     * TrafficLayer.fetchPois reads entries 0 and 1 of this array as opposite corners of the area
     * to query.
     */
    PoiTemplate[] getTemplates();

    void reload();

    void saveState(Bundle outState);

    boolean isLoading();

    void pause();

    void restoreState(Bundle savedInstanceState);

    void resume();

    void stop();

    void destroy();

    void recenter();

    void invalidateMap();
}
