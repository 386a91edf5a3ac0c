/*
 * A map screen that puts its MapScreen content view in a vertical container, can add a guidance
 * preview above it, and forwards markers, route lines and route sections to MapScreen. tryLoad
 * asks a GuidanceHelper whether startLocation can be loaded, and setStation both sets that
 * location and marks it. applyLocations reads two route points from configuration. When a delegate
 * exists, showScreen pushes it as a dialog just before the next draw.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import de.talnolor.framework.HafGuidancePreview;

import java.util.Vector;

public class GuidancePreviewPage extends MapScreen {

    /**
     * Created only by loadStationIcons and null until then.
     */
    private HafGuidancePreview guidancePreview;
    private LocationItem startLocation = null;
    private BaseScreenFragment parentPage = null;
    private LinearLayout container;
    /**
     * Set only together with creating guidancePreview, so getContentView may use the preview
     * whenever this is true.
     */
    private boolean previewShown = false;

    public GuidancePreviewPage(TalnolorContext context,
                               BaseScreenFragment parent, int screenCode) {
        super(context, parent, screenCode);
        parentPage = parent;

        container = new LinearLayout(talnolorContext.getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams mapParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mapParameters.weight = 0;

        // The base view gets weight 1, so it takes the height the container has left after any
        // preview.
        View webView = super.getContentView();
        LinearLayout.LayoutParams webViewParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        webViewParameters.weight = 1;
        webView.setLayoutParams(webViewParameters);

        container.addView(webView);
    }

    public GuidancePreviewPage(TalnolorContext context, BaseScreenFragment parent) {
        this(context, parent, 0);
    }

    public static boolean canShow(TalnolorContext talnolorContext,
                                  LocationItem locationItem) {
        return GuidanceHelper.canShow(talnolorContext,
                locationItem);
    }

    public void loadStationIcons() {
        previewShown = true;
        // Each call makes a new preview and inserts it at index 0, above the map. A second call
        // adds another preview and keeps the first.
        guidancePreview = new HafGuidancePreview(talnolorContext.getContext());
        LinearLayout.LayoutParams previewParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        guidancePreview.setLayoutParams(previewParameters);

        // It is added as GONE, so it takes no space until made visible.
        guidancePreview.setVisibility(View.GONE);
        container.addView(guidancePreview, 0);

        guidancePreview.updateRoute(talnolorContext, this);
    }

    @Override
    public void addRouteLine(LocationItem start, LocationItem end,
                             Bitmap bitmap, float factor) {
        super.addRouteLine(start, end, bitmap, factor);
    }

    @Override
    public View getContentView() {
        // The container is returned whether or not a preview exists.
        if (previewShown)
            guidancePreview.setEnabled(true);
        else if (guidancePreview != null)
            guidancePreview.setEnabled(false);

        return container;
    }

    public static String resolveUrl(TalnolorContext talnolorContext) {
        String url = null;
        try {
            // Returns the label of a new map view of mode 0, or null if creating it or reading the
            // label throws.
            url = MapViewProvider.getInstance()
                    .createMapView(talnolorContext, 0).getLabel(
                            talnolorContext);
        } catch (Exception e) {
        }

        return url;
    }

    @Override
    public void setLocationCallback(StationListener listener,
                                    int destinationCode) {
        super.setLocationCallback(listener, destinationCode);
    }

    @Override
    public void addMarker(LocationItem location) {
        super.addMarker(location);
    }

    /**
     * The location that tryLoad checks can be shown on the map.
     */
    public void setLocation(LocationItem location) {
        startLocation = location;
    }

    /**
     * The station this map shows: it is marked, and tryLoad checks that it can be shown.
     */
    public void setStation(LocationItem station) {
        setLocation(station);
        super.addMarker(station);
    }

    public boolean canLoadDefault() {
        return tryLoad(0);
    }

    public boolean tryLoad(int mapMode) {
        // Any exception from building the helper or from load yields false. startLocation is still
        // null if setLocation or setStation was never called.
        boolean maybeAble = false;

        try {
            GuidanceHelper helper = new GuidanceHelper(
                    this.talnolorContext, startLocation, parentPage);
            maybeAble = helper.load(mapMode);
        } catch (Exception e) {
            maybeAble = false;
        }

        return maybeAble;
    }

    public void addSearchResults(MapResultScreen mapResultPage,
                                 LocationItem destinationLocation, StationListener l, int requestId,
                                 boolean clear) {
        // Marks the destination first, then each result of the result screen in order. With a null
        // result list only the destination is marked, and each element must be a LocationItem or
        // the cast throws.
        super.addMarker(destinationLocation);
        super.setLocationCallback(l, requestId);
        Vector<?> results = mapResultPage.getResults();
        if (results != null) {
            for (int i = 0; i < results.size(); ++i) {
                super.addMarker((LocationItem) results.elementAt(i));
            }
        }
    }

    @Override
    public void addRouteSectionSimple(ConnectionList connectionList,
                                      Connection connection, int directionFlag,
                                      JourneyDetailScreen detailPage, boolean allowScroll) {
        super.addRouteSectionSimple(connectionList, connection, directionFlag,
                detailPage, allowScroll);
    }

    public void addRouteSection(ConnectionList connectionList,
                                Connection connection, TalnolorHttpClient client, int destination,
                                boolean optimize, boolean swapLocations) {
        // Uses insert position 0.
        this.addRouteSection(connectionList, connection, client, destination,
                optimize, swapLocations, 0);
    }

    @Override
    public void addRouteSection(ConnectionList list,
                                Connection connection, TalnolorHttpClient client,
                                int edit, boolean b1, boolean b2, int insertAt) {
        super.addRouteSection(list, connection, client, edit, b1, b2, insertAt);
    }

    public void applyLocations(final StationListener l,
                               final int destinationCode) {
        String pointA = talnolorContext.getConfig().getValue("LOCATION_LAT1");
        String pointB = talnolorContext.getConfig().getValue("LOCATION_LAT2");
        String pointC = talnolorContext.getConfig().getValue("LOCATION_LON1");
        String pointD = talnolorContext.getConfig().getValue("LOCATION_LON2");

        // Each of the four config values must be an integer string. Otherwise parseInt throws
        // before the callback or the route points are set.
        int latStart = Integer.parseInt(pointA);
        int latEnd = Integer.parseInt(pointB);
        int lonStart = Integer.parseInt(pointC);
        int lonEnd = Integer.parseInt(pointD);

        super.setLocationCallback(l, destinationCode);
        // The first point pairs LAT1 with LON1, and the second pairs LAT2 with LON2.
        super.setRoutePoints(new PoiTemplate(latStart, lonStart, 0, null, null),
                new PoiTemplate(latEnd, lonEnd, 0, null, null)
        );

    }

    public void loadNearby(boolean b) {
    }

    public static void loadMapIcons() {
    }

    @Override
    public void showScreen() {
        super.showScreen();
        // delegate comes from MapScreen; PreDrawListener pushes it once the content view is about
        // to draw.
        if (delegate != null) {
            getContentView().getViewTreeObserver()
                    .addOnPreDrawListener(new PreDrawListener(this)
                    );
        }
    }
}
