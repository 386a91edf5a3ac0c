/*
 * Shows a map inside a screen fragment and puts route lines, route stops, nearby stations,
 * vehicles and other places on it through a MapDisplay built by MapViewProvider. The constructor
 * builds the views once: the toolbar, the zoom controls and a bottom flyout. onResume attaches
 * them to the map and replays the stored routes, markers and extra lines. onPause detaches them
 * and keeps the map state for the next resume. Zoom events drive marker hand-off, the nearby
 * station search on a background thread and the idle timer. Map taps open a flyout picked by
 * location type. When onActivityCreated gets a non-null overlay holder, every map lifecycle call
 * below is skipped.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.talnolor.android.ArrowView;
import de.talnolor.android.qixxit.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class MapScreen extends BaseScreenFragment implements MapMarkerRenderer, ActionListener, IntSelectListener {

	/**
	 * Package-visible so the helper listeners and tasks built with this screen can reach the map.
	 */
	MapDisplay mapController;

	private View topBar;

	private ViewGroup rootLayout;

	/**
	 * Bottom flyout that shows the details of the tapped location; the back command closes it
	 * before it leaves the screen.
	 */
	private MapFlyout detailSheet;

	private static final ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);

	protected AbstractDialogHolder delegate;

	/**
	 * Index of the route section that onResume does not draw; the default of -1 matches no index,
	 * so every section is drawn.
	 */
	private int selectedIndex = -1;

	
	/**
	 * Set to 0 in the constructor; createTopBar reads it only to choose the first image of the map
	 * mode button.
	 */
	int mapMode;

	/**
	 * Static, so the icon table and the bitmaps below are loaded by the first instance and shared
	 * by every later one in the process.
	 */
	private static Hashtable iconIndexes;
	private static Bitmap[] mapIcons;
	
	private Vector<PoiMarker> markers;

	private Vector<RouteSectionBuilder> routeSections;

	private Vector<PoiBitmapPair> extraRoutes;
	
	private static Bitmap stopCircle;

	private static Bitmap nearbyIcon;

	private static Bitmap locationIcon;

	private int callbackCode;

	private StationListener locationCallback;

	private Timer autoRefreshTimer;

	private boolean autoRefresh;

	private boolean useNearbyStops = true;

	/**
	 * Map state taken in onPause and applied by the next onResume, before any automatic zoom.
	 */
	private Bundle savedState = null;

	/**
	 * Volatile because threads other than the UI thread may read or write it; updateTraffic
	 * combines it with the filter list to pick the layer mode.
	 */
	volatile boolean car2goAreaEnabled;

	/**
	 * Stations and vehicles now held apart from the map's own POIs; onZoom moves them out of these
	 * lists once the zoom drops below a threshold.
	 */
	Vector<LocationItem> stationMarkers = new Vector<LocationItem>();
	Vector<LocationItem> vehicleMarkers = new Vector<LocationItem>();
	/**
	 * Markers drawn as selected stop circles in the last onResume; onZoom toggles their selection
	 * at zoom 10.
	 */
	private Vector<LocationItem> selectedStations = new Vector<LocationItem>();

	ImageView mapModeButton;

	private ImageView stationsButton;

	static Bitmap satelliteIcon;
	static Bitmap mapIcon;

	ListView filterList = null;

	private Bitmap stationIcon;

	private Bitmap poiIcon;

	private ColorFilter hideFilter;

	private ColorFilter showFilter;

	private Bitmap busIcon;

	private Bitmap airportIcon;

	private Bitmap carsharingIcon;

	private Bitmap carsharingMultipleIcon;

	private Bitmap callABikeIcon;

	private Bitmap carRentalIcon;

	private Bitmap publicViewingIcon;

	private Bitmap taxiIcon;
	
	private Bitmap parkingIcon;

	private LinearLayout zoomContainer;

	private View zoomControls;

	private int savedNavigationMode;

	private boolean hasSelection;

	int[] preselectedIds;

	boolean followLocation;
	
	private PoiTemplate[] routePoints;

	private BaseScreenFragment parentScreen;

	private boolean showToolbar;

	TrafficLayer trafficOverlay;
	
	private Timer idleTimer;

	private ArrowView arrowView;

	private Hashtable<String, Bitmap> iconCache = new Hashtable<String, Bitmap>();

	private Bitmap trafficDefaultIcon;

	/**
	 * Non-null while a station search thread runs; loadNearby starts no new search until this is
	 * null again.
	 */
	volatile Thread loadingThread;

	/**
	 * Standard constructor.
	 * 
	 * @param parent
	 *            the parent screen
	 * 
	 * @param mapType
	 *            the type of map to use
	 */

	public MapScreen(TalnolorContext aContext, BaseScreenFragment parent, boolean showToolbar,
			int mapType) {
		super(aContext);
		this.parentScreen = parent;
		this.showToolbar = showToolbar;
		this.markers = new Vector<PoiMarker>();
		this.routeSections = new Vector<RouteSectionBuilder>();
		this.extraRoutes = new Vector<PoiBitmapPair>();

		// The marker renderer is set straight after creation, so the map can call getPoiIcon and
		// isPoiRendered on this screen.
		this.mapController = MapViewProvider.getInstance().createMapView(aContext, mapType);
		this.mapController.setMarkerRenderer(this);

		// Must run before createTopBar, which sets the static nearby, location and map mode
		// bitmaps loaded here on its buttons.
		loadMapIcons();

		FrameLayout parentLayout = new MapOverlayLayout(this, talnolorContext.getContext());
		parentLayout
				.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT));

		
		// createTopBar also runs onZoom(0, 0, 0), which needs the zoom views and color filters it
		// creates first.
		View toolbar = createTopBar();

		detailSheet = new MapFlyout(talnolorContext, Gravity.BOTTOM);
		detailSheet.setListener(new MapSelectionListener(this));
		
		this.topBar = toolbar;
		this.rootLayout = parentLayout;
		// A fixed view id lets the framework find this layout again when it saves and restores
		// view state.
		rootLayout.setId(123456);

		setIconResId(R.drawable.haf_action_home_req);
		addMenuItem(backCommand);
		setMenuListener(this);

		mapMode = 0;

		// Loaded per instance, unlike the static map icons; getPoiIcon and zoomToRoute read these
		// fields.
		loadStationIcons();
		
		trafficOverlay = new TrafficLayer(this, talnolorContext);
	}

	
	/**
	 * Standard constructor.
	 * 
	 * @param aContext
	 *            the activity context
	 * 
	 * @param parent
	 *            the parent screen
	 * 
	 * @param mapType
	 *            the type of map to use
	 */
	public MapScreen(TalnolorContext aContext, BaseScreenFragment parent, int mapType) {
		this(aContext, parent, true, mapType);
	}

	private void loadStationIcons() {
		this.stationIcon = new BitmapLoader(talnolorContext, "haf_map_hst").getBitmap();
		this.busIcon = new BitmapLoader(talnolorContext, "haf_map_fernbus").getBitmap();
		this.poiIcon = new BitmapLoader(talnolorContext, "haf_map_poi").getBitmap();
		this.airportIcon = new BitmapLoader(talnolorContext, "haf_map_airport").getBitmap();
		this.carsharingIcon = new BitmapLoader(talnolorContext, "haf_map_carsharing").getBitmap();
		this.carsharingMultipleIcon = new BitmapLoader(talnolorContext, "haf_map_carsharing_multiple").getBitmap();
		this.publicViewingIcon = new BitmapLoader(talnolorContext, "haf_map_wm").getBitmap();
		this.callABikeIcon = new BitmapLoader(talnolorContext, "haf_map_callabike").getBitmap();
		this.carRentalIcon = new BitmapLoader(talnolorContext, "haf_map_carrental").getBitmap();
		this.taxiIcon = new BitmapLoader(talnolorContext, "haf_prod_taxi").getBitmap();
		this.parkingIcon = new BitmapLoader(talnolorContext, "haf_map_parking").getBitmap();
	}

	/**
	 * Loads everything only when the static array is still null, so this runs once per process.
	 * The "haf_map" properties map icon names to index strings. The array gets one slot per index
	 * up to the highest one, and each slot is filled by position. With the values "0", "3" and
	 * "7", it gets 8 slots and loads bitmaps 0 through 7. A value that is not a number makes
	 * parseInt throw.
	 */
	private void loadMapIcons() {
		if (mapIcons == null) {
			BitmapLoader loader;
			try {
				loader = new BitmapLoader(talnolorContext, "haf_map");
			} catch (Exception e) {
				throw new RuntimeException("Icon bitmaps missing");
			}
			iconIndexes = TalnolorTexts.loadProperties(talnolorContext, "haf_map");
			// find highest index
			Enumeration iter = iconIndexes.elements();
			int maxIndex = 0;
			while (iter.hasMoreElements()) {
				maxIndex = Math.max(maxIndex, Integer.parseInt((String) iter
						.nextElement()));
			}
			mapIcons = new Bitmap[maxIndex + 1];
			// create array of icons
			for (int i = 0; i < mapIcons.length; i++) {
				loader = new BitmapLoader(talnolorContext, "haf_map", i);
				mapIcons[i] = loader.getBitmap();
			}
			
			// generate stop circle
			int size = mapIcons[0].getHeight() / 3;
			stopCircle = Bitmap.createBitmap(size, size, Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(stopCircle);
			float cx = size / 2;
			float cy = size / 2;
			Paint paint = new Paint();
			paint.setColor(talnolorContext.getContext().getResources().getColor(R.color.haf_map_stop_fill));
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			bitmapCanvas.drawCircle(cx, cy, cx, paint);
			paint.setColor(talnolorContext.getContext().getResources().getColor(R.color.haf_map_stop_stroke));
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			bitmapCanvas.drawCircle(cx, cy, cx, paint);

			
			mapIcon = BitmapFactory.decodeResource(talnolorContext.getContext()
					.getResources(), R.drawable.haf_map_map);
			satelliteIcon = BitmapFactory.decodeResource(talnolorContext.getContext()
					.getResources(), R.drawable.haf_map_sat);
			nearbyIcon = BitmapFactory.decodeResource(talnolorContext.getContext()
					.getResources(), R.drawable.haf_map_nearby);

			locationIcon = BitmapFactory.decodeResource(talnolorContext.getContext()
					.getResources(), R.drawable.haf_map_location);

		}
	}

	/**
	 * Returns the toolbar already built if there is one, so a second call does not inflate a
	 * second set of views.
	 */
	private View createTopBar() {
		if (topBar != null) {
			return topBar;
		}

		LinearLayout toolbar = new LinearLayout(talnolorContext.getContext());
		toolbar.setOrientation(LinearLayout.VERTICAL);
		toolbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		toolbar.setBackgroundColor(0x00000000);

		View top = LayoutInflater.from(talnolorContext.getContext()).inflate(
				R.layout.haf_map_bar, null);
		// MULTIPLY with a black source of alpha 0x77 turns the bar background black and scales its
		// alpha by about 0.47.
		top.getBackground().setColorFilter(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.MULTIPLY));

		zoomContainer = new LinearLayout(talnolorContext.getContext());
		zoomContainer.setOrientation(LinearLayout.VERTICAL);

		zoomControls = LayoutInflater.from(talnolorContext.getContext()).inflate(
				R.layout.haf_map_zoom, null);
		zoomContainer.addView(zoomControls);

		mapModeButton = (ImageView) top.findViewById(R.id.map_mapmode);
		// The map mode toggle is hidden when the map reports itself ready and is wired up only
		// otherwise.
		if (mapController.isMapReady()) {
			mapModeButton.setVisibility(View.GONE);
		} else {
			mapModeButton
					.setImageBitmap(mapMode == 1 ? mapIcon
							: satelliteIcon);
			mapModeButton.setOnClickListener(new ToggleIconClickListener(this));
		}

		stationsButton = (ImageView) top.findViewById(R.id.map_stations);
		// The two filters have the same color and differ only in mode. DST leaves the icon
		// unchanged. DST_OUT keeps the icon alpha times (1 - 0xd0/255), which is about 18 %, so
		// the button looks faded.
		hideFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST_OUT);
		showFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST);

		if (!talnolorContext.getConfig().hasLocationServer()) {
			stationsButton.setVisibility(View.GONE);
		} else {
			stationsButton.setImageBitmap(nearbyIcon);
			// Applies the starting state at scale 0: the stations button is faded and disabled,
			// the zoom controls are made visible and the idle timer starts.
			onZoom(0, 0, 0);
			stationsButton.setOnClickListener(new ActionClickListener(this));
		}
		
		ImageView currentPosButton = (ImageView) top.findViewById(R.id.map_current_pos);
		currentPosButton.setImageBitmap(locationIcon);
		currentPosButton.setOnClickListener(new ShowOverlayClickListener(this));
		
	// The live and products buttons from the shared bar layout are not used on this screen.
	top.findViewById(R.id.map_live).setVisibility(View.GONE);
	top.findViewById(R.id.map_products).setVisibility(View.GONE);
		
	View zoomOut = zoomControls.findViewById(R.id.map_zoom_out);
	zoomOut.setOnClickListener(new ClearClickListener(this));
	View zoomIn = zoomControls.findViewById(R.id.map_zoom_in);
	zoomIn.setOnClickListener(new StopClickListener(this));
		
	toolbar.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	// The arrow view exists only when the map reports loading, and onZoom checks it for null for
	// that reason.
	if (mapController.isLoading()) {
		arrowView = new ArrowView(talnolorContext);
		arrowView.setArrowVisible(true);
		arrowView.setAlpha(255);
		arrowView.setVisibility(View.INVISIBLE);
		
		// Ten density-independent pixels; at density 2.0 that gives 20 px top and left margins.
		int dp = (int) (10 * talnolorContext.getApp().getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp;
		lp.leftMargin = dp;
		
		toolbar.addView(arrowView, lp);
		
		arrowView.setOnClickListener(new PauseClickListener(this));
		
	}

		topBar = toolbar;
		return toolbar;
	}

	@Override
	public View getContentView() {
		return rootLayout;
	}

	@Override
	public void onResume() {
		// Everything here is skipped when an overlay holder took over the map in
		// onActivityCreated.
		super.onResume();

		if (this.delegate == null) {
			mapController.resume();

			// Views are added in drawing order, so the flyout added last lies over the toolbar,
			// zoom controls and map. onPause removes all of them, because a view that still has a
			// parent cannot be added again.
			rootLayout.addView(mapController.getMapView(),
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));

			if (showToolbar) {
				rootLayout.addView(this.topBar,
						new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, Gravity.TOP));
			}
			
			rootLayout.addView(zoomContainer,
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			
			// The zoom controls start hidden and come back on the next onZoom call.
			zoomControls.setVisibility(View.GONE);
			
			rootLayout.addView(
					detailSheet.getContentView(),
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			
			int i = 0;
			
			for (RouteSectionBuilder route : routeSections) {
				// The post-increment compares the index of the current section and then advances
				// it. With a selectedIndex of 1, only the second section is skipped.
				if (i++ == selectedIndex) {
					continue;
				}
				mapController.addListener(route);
				
				for (PoiTemplate p : route.getSections()) {
					LocationItem location = p.toPoi();
					
					// Only named locations get a marker, and hasMarkerFor uses equals to prevent
					// duplicates, so a stop shared by two sections is added once.
					if (location.getName() != null
							&& location.getName().length() > 0
							&& !hasMarkerFor(location)) {
						markers.add(new PoiMarker(this, location, p.icon, p.icon == null,
								p.equals(route.getSections()[0])));
					}
					
				}

				Connection c = route.getSource();
				if (c instanceof Trip) {
					Trip trip = (Trip) c;
					// A trip that contains any road-based leg refreshes the traffic layer.
					if (trip.isFlagSet("contains_car")
							|| trip.isFlagSet("contains_carrental")
							|| trip.isFlagSet("contains_carsharing")
							|| trip.isFlagSet("contains_fernbus")
							|| trip.isFlagSet("contains_taxi")
							|| trip.isFlagSet("contains_carpooling")
							) {
						mapController.refreshLayer(trafficOverlay, true, false);
					}
				}
				
			}
			
			for (PoiBitmapPair extra : extraRoutes) {
				mapController.addPoiPair(extra.getFirst(), extra.getSecond(), extra.getBitmap(), extra.getScale());
			}
			

			// Cleared first, so repeated resumes do not collect the same selected marker twice.
			selectedStations.clear();
			
			for (PoiMarker marker : markers) {
				// Selected markers are drawn as the stop circle. Others use their own icon, or the
				// type-based icon from getPoiIcon when they have none.
				Bitmap icon = marker.selected ? stopCircle : marker.icon;
				if (icon == null) {
					icon = getPoiIcon(marker.poi);
				}
				
				mapController.addPoiMarker(marker.poi, icon, marker.selected, false, marker.visible);
				
				if (marker.selected) {
					selectedStations.addElement(marker.poi);
				}
				
			}
			for (LocationItem stopMarker : stationMarkers) {
				mapController.addPoiMarker(stopMarker, getPoiIcon(stopMarker), false, true, false);
			}
			for (LocationItem vehicleMarker : vehicleMarkers) {
				mapController.addPoiMarker(vehicleMarker, getPoiIcon(vehicleMarker), false, true, false);
			}
			
			// Runs a refresh task at once and then every 5000 ms; onPause cancels the timer. No
			// timer is started while the map follows the location.
			if (autoRefresh && !followLocation) {
				autoRefreshTimer = new Timer();
				RefreshTimerTask task = new RefreshTimerTask(this);
				autoRefreshTimer.schedule(task, 0, 5000);
			}

			// The first match picks the viewport: following the location, then the state saved in
			// onPause, then the first marker at zoom 14 when there are no routes, then the bounds
			// of the first route, then the start and end points. autoRefresh is cleared here, so a
			// later resume falls through to the saved state.
			if (autoRefresh && followLocation) {
				mapController.setOverlayVisible(this.followLocation, true, 300000);
				autoRefresh = false;
				
			} else if (savedState != null) {
				mapController.loadState(savedState);
				
			} else {
				if (!markers.isEmpty() && routeSections.isEmpty()) {
					mapController.zoomTo(markers.firstElement().poi.getPosY(),
							markers.firstElement().poi.getPosX(),
							14);
				} else if (!routeSections.isEmpty()) {
					if (getTitle() == null || getTitle().length() == 0) {
						setTitle(talnolorContext.getContext().getResources().getString(R.string.haf_map_route_title));
					}
					zoomToRoute(routeSections.firstElement().getSections());
				} else if (routePoints != null) {
					zoomToRoute(routePoints);
				}
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The views are removed even when a delegate is set. Removing a view that is not a child
		// does nothing.
		rootLayout.removeView(mapController.getMapView());
		if (showToolbar) {
			rootLayout.removeView(this.topBar);
		}
		rootLayout.removeView(this.zoomContainer);
		rootLayout.removeView(this.detailSheet.getContentView());

		if (this.delegate == null) {
			// The state is taken before stop(), so the next onResume can restore the viewport.
			this.savedState = mapController.getState();
			trafficOverlay.clearPois();
			
			mapController.setBounds(0, 0, 0, 0);

			mapController.stop();

			if (autoRefreshTimer != null) {
				autoRefreshTimer.cancel();
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (idleTimer != null) {
			idleTimer.cancel();
		}
		if (this.delegate == null) {
			mapController.destroy();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		if (this.delegate == null) {
			mapController.saveState(out);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (this.delegate == null) {
			mapController.recenter();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Whether the holder is null decides, for the rest of the fragment's life, whether this
		// class drives the map lifecycle.
		this.delegate = mapController.createOverlay(talnolorContext, parentScreen);
		if (this.delegate == null) {
			mapController.restoreState(savedInstanceState);
		}
	}

	/**
	 * Linear search using LocationItem.equals; the cost grows with the number of markers.
	 */
	private boolean hasMarkerFor(LocationItem location) {
		for (PoiMarker marker : markers) {
			if (location.equals(marker.poi)) {
				return true;
			}
		}
		return false;
	}

	// Overlay methods

	protected void addMarker(LocationItem marker) {
		// Adds a marker with no bitmap, so onResume falls back to getPoiIcon for it. Markers are
		// drawn only on the next onResume.
		markers.add(new PoiMarker(this, marker, null, false, false));
	}

	/**
	 * Loads a fresh active-stop bitmap on each call; the marker appears on the next onResume.
	 */
	public void addActiveStop(LocationItem marker) {
		markers.add(new PoiMarker(this, marker, new BitmapLoader(
				this.talnolorContext, "haf_map_hst_active").getBitmap(), false, false));
	}

	protected void addRouteLine(LocationItem start, LocationItem end, Bitmap color, float width) {
		extraRoutes.add(new PoiBitmapPair(start, end, color, width));
	}
	
	@Override
	public void onAction(ActionItem cmd, BaseScreenFragment c) {
		// Back closes an open flyout first. Only with no flyout shown does it push the parent
		// screen.
		if (cmd == backCommand) {
			if (detailSheet.isShowing()) {
				mapController.invalidateMap();
				detailSheet.onLeave();
			} else {
				talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, null, 9);				
			}
		}
	}

	public void setShowToolbar(boolean toolbar) {
		this.showToolbar = toolbar;
	}
	
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	protected void addRouteSection(ConnectionList connections, Connection connection, TalnolorHttpClient talnolor, int paddingTop, boolean selected, boolean firstTransport, int paddingEnd) {
		this.routeSections.add(new RouteSectionBuilder(connections, connection, talnolor, paddingTop, selected, firstTransport, this.talnolorContext, this.parentScreen, this, paddingEnd));
	}

	/**
	 * Fits the map to the bounding box of the non-null points. Points (10, 20) and (30, 5) give x
	 * 10..30 and y 5..20. Fewer than two entries, or only null entries, leave the sentinels
	 * unchanged, and nothing is shown.
	 */
	private void zoomToRoute(PoiTemplate[] path) {
	    if (path == null || path.length < 2) {
	      return;
	    }
		int maxX = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		for (int i = 0, n = path.length; i < n; i++) {
	        if (path[i] == null) {
	            continue;
	        }

			minX = Math.min(minX, path[i].getX());
			minY = Math.min(minY, path[i].getY());
			maxX = Math.max(maxX, path[i].getX());
			maxY = Math.max(maxY, path[i].getY());

		}

		if (minX != Integer.MAX_VALUE && minY != Integer.MAX_VALUE
				&& maxX != Integer.MIN_VALUE && maxY != Integer.MIN_VALUE) {
			// With the toolbar shown, the bar view is passed to the map; without it, the taxi icon
			// height is passed as the number.
			if (showToolbar) {			
				mapController.showPopup(minX, minY, maxX, maxY, topBar, 0);
			} else {
				mapController.showPopup(minX, minY, maxX, maxY, null, taxiIcon.getHeight());
			}

		}
	}

	protected void setRoutePoints(PoiTemplate start, PoiTemplate end) {
		routePoints = new PoiTemplate[] {start, end};  
	}
	
	protected void setLocationCallback(StationListener callback, int code) {
		this.locationCallback = callback;
		this.callbackCode = code;
	}

	@Override
	public void onPoiSelected(LocationItem marker, boolean callback) {
		// With callback set, the tap goes to the registered StationListener with its code, or else
		// opens a station actions page. Without it, a null marker closes the flyout and any other
		// marker opens a type-specific one.
		if (callback) {
			if (locationCallback != null) {
				locationCallback.onStationChosen(marker, callbackCode);
			} else {
				StationActionsScreen dialog = new StationActionsScreen(
						talnolorContext, marker, null);
				talnolorContext.getApp().pushPage(dialog,
						null, "location", 12);
			}
		} else {
			if (marker == null) {
				detailSheet.onLeave();
			} else {
				// The type codes are checked before CarsharingFlyout.isCar2GoVehicle, so a location of type
				// 1, 102 or 98 always gets its own flyout, whatever the provider check would say.
				if (marker.getType() == 1) {
					detailSheet.setContent(new StationFlyoutMap(talnolorContext,
							marker, mapController, this));
					detailSheet.showScreen();
				} else if (marker.getType() == 102) {
					detailSheet.setContent(new TrafficLayerFlyout(this.talnolorContext, marker, mapController));
					detailSheet.showScreen();
					
				} else if (marker.getType() == 98) {
					detailSheet.setContent(new CurrentPositionFlyout(this.talnolorContext, marker, mapController, this));
					detailSheet.showScreen();
					
				} else if (CarsharingFlyout.isCar2GoVehicle(marker)) {
					detailSheet.setContent(new CarsharingFlyout(this.talnolorContext, marker, mapController, this));
					detailSheet.showScreen();
					
				} else {
					detailSheet.setContent(new PoiFlyout(talnolorContext, marker,
							mapController, this, useNearbyStops));
					detailSheet.showScreen();
				}
			}
		}

	}

	protected void addRouteSectionSimple(ConnectionList connections,
			Connection dummyConnection, int paddingTop,
			JourneyDetailScreen parent, boolean firstTransport) {
		this.routeSections.add(new RouteSectionBuilder(connections, dummyConnection, paddingTop, this.talnolorContext, this));
	}

	/**
	 * Looks up the icon index by name. A missing name, or a value that is not a String, falls back
	 * to the "UNKNOWN" entry.
	 */
	public Bitmap getIconBitmap(String iconString) {
		Object paddingTop = iconIndexes.get(iconString);
		return mapIcons[Integer.parseInt(paddingTop instanceof String ? (String) paddingTop
				: (String) iconIndexes.get("UNKNOWN"))];
	}

	@Override
	public void onZoom(float scale, float angle1, float angle2) {
		// Every zoom event shows the zoom controls and restarts the idle timer.
		zoomControls.setVisibility(View.VISIBLE);
		
		resetIdleTimer();

		// Below zoom 5, the station markers are passed to mapController.addPoi and the list is
		// emptied. The marker that is currently selected is compared by identity and left out of
		// that call.
		if (scale >= 5) {
			stationsButton.setColorFilter(showFilter);
		} else {
			stationsButton.setColorFilter(hideFilter);

			LocationItem current = mapController.getSelectedPoi();

			for (LocationItem marker : stationMarkers) {
				if (marker != current) {
					mapController.addPoi(marker);
				}
			}
			stationMarkers.clear();
		}

		// Below zoom 13, vehicles are handed over the same way. Unlike stations, the selected
		// vehicle stays in vehicleMarkers for a later call.
		if (scale < 13) {
			Vector<LocationItem> temp = new Vector<LocationItem>();

			LocationItem current = mapController.getSelectedPoi();

			for (LocationItem marker : vehicleMarkers) {
				if (marker != current) {
					mapController.addPoi(marker);
					temp.add(marker);
				}
			}
			vehicleMarkers.removeAll(temp);
		}

		stationsButton.setEnabled(scale >= 5);

		// Nearby stations are searched only on a plain map, or when ids were preselected;
		// loadNearby itself returns early below zoom 5.
		if (this.routeSections.isEmpty()
				|| (preselectedIds != null && preselectedIds.length > 0)) {
			refreshNearby();
		}
		
		for (LocationItem poi : selectedStations) {
			mapController.setPoiSelected(poi, scale >= 10);
		}
		
		if (mapController.isLoading() && arrowView != null) {
			// Both angles at zero hide the arrow. Otherwise the arrow is rotated by the negated
			// first angle.
			if (angle1 == 0 && angle2 == 0) {
				arrowView.setVisibility(View.INVISIBLE);
			} else {
				arrowView.setVisibility(View.VISIBLE);
				arrowView.setOrientation(-angle1);
			}
		}
}

	/**
	 * Does nothing at all until the filter list exists. The "traffic" entry and the area flag
	 * together pick the mode: both give the combined mode, one gives that mode alone, and neither
	 * clears the layer.
	 */
	void updateTraffic(float scale, PoiTemplate[] region, boolean clear) {
		if (this.filterList != null) {
			ToggleListAdapter adapter = (ToggleListAdapter) filterList
					.getAdapter();

			Vector<String> filter = adapter.getSelectedNames();
			if (!filter.contains("traffic") && !car2goAreaEnabled) {
				trafficOverlay.clearPois();
				return;
			} else {
				
				LayerMode type = null;
				
				if (filter.contains("traffic") && car2goAreaEnabled) {
					type = LayerMode.CAR2GO_AREA_AND_TRAFFIC;
				} else if (filter.contains("traffic")) {
					type = LayerMode.TRAFFIC;
				} else if (car2goAreaEnabled) {
					type = LayerMode.CAR2GO_AREA;
				}

				if (type != null) {
					trafficOverlay.update(scale, region, clear, type);
				}	
			}
		}

	}

	/**
	 * Guards against a second thread while one is running, and against searches while a POI is
	 * selected or the zoom is below 5. The center and the templates are read on the calling thread
	 * and handed to the task. Its only caller, refreshNearby, passes true.
	 */
	private void loadNearby(boolean force) {
		final float scale = mapController.getZoom();

		if (loadingThread != null || mapController.getSelectedPoi() != null) {
			return;
		}

		if (scale < 5) {
			return;
		}

		if (getTitle() == null || getTitle().length() == 0) {
			setTitle(this.talnolorContext.getContext().getResources().getString(R.string.haf_map_nearby_title));
		}

		final PoiTemplate center = mapController.getSelectedTemplate();
		final PoiTemplate[] clip = mapController.getTemplates();

		loadingThread = new Thread(new StationSearchTask(this, center, clip, scale, force));

		loadingThread.start();
	}
	
	final void refreshNearby() {
		loadNearby(true);
	}

	public void setPreselectedIds(int[] ids) {
		this.preselectedIds = ids;
	}

	public void setUseNearbyStops(boolean useNearbyStops) {
		this.useNearbyStops = useNearbyStops;
	}

	@Override
	public boolean isPoiRendered(LocationItem poi) {
		// Only a location whose city field is "PARKING" counts as rendered.
		return poi != null && "PARKING".equals(poi.getCity());
	}
	
	
	@Override
	public Bitmap getPoiIcon(LocationItem poi) {
		// The city field serves as a category key for locations that are not of type 1, 98, 2 or
		// 102. Type 1 with a distance of 4 gets the bus icon.
		Bitmap poiIcon;

		if (poi.getType() == 1) {
			if (poi.getDistance() == 4) {
				poiIcon = this.busIcon;
			} else {
				poiIcon = stationIcon;
			}
		} else if (poi.getType() == 98) {
			
			// The current position icon is decoded again on every call. It must be mutable to draw
			// the tint on it: through inMutable on SDK 11 and later, or through an ARGB_8888 copy
			// on older versions. The mask and the tinted image are recycled once they have been
			// drawn.
			Options opts = new Options();
			if (TalnolorUtils.getSdkVersion() >= 11 && ThemeConfig.getInstance().isPositionTinted()) {
				opts.inMutable = true;
			}
			
			Bitmap userPoiIcon = BitmapFactory.decodeResource(talnolorContext.getContext()
					.getResources(), R.drawable.haf_map_currpos, opts);
			
			if (ThemeConfig.getInstance().isPositionTinted()) {
				if (userPoiIcon != null && TalnolorUtils.getSdkVersion() < 11) {
					userPoiIcon = userPoiIcon.copy(Config.ARGB_8888, true);
				}
				
				Canvas canvas = new Canvas(userPoiIcon);
				Bitmap mask = BitmapFactory.decodeResource(talnolorContext.getContext()
						.getResources(), R.drawable.haf_map_currpos_mask);
				
				Rect rect = new Rect(0,0,mask.getWidth(),mask.getHeight());
				
				Bitmap scaledImage = ImageUtils.createTintedBitmap(rect, ThemeConfig.getInstance().getPositionColor(true), mask);
				
				canvas.drawBitmap(scaledImage, rect, rect, null);

				mask.recycle();
				scaledImage.recycle();
			}
			
			poiIcon = userPoiIcon;
		} else if (poi.getType() == 2) {
			poiIcon = getIconBitmap("ADDRESS");
			
		} else if (poi.getType() == 102) {
			// Type 102 icons are cached per city value. A city of "ABC" loads "haf_abc" once; with
			// no city, a default is loaded lazily.
			if (poi.getCity() != null) {
				if (!iconCache.containsKey(poi.getCity())) {
					iconCache.put(poi.getCity(),
							new BitmapLoader(talnolorContext, "haf_" + poi.getCity().toLowerCase())
									.getBitmap());		
				}
				poiIcon = iconCache.get(poi.getCity());
			} else {
				if (trafficDefaultIcon == null) {
					this.trafficDefaultIcon = new BitmapLoader(talnolorContext, "haf_traffic_default").getBitmap();

				}
				poiIcon = trafficDefaultIcon;
			}

		}else if (poi.getCity() != null && poi.getCity().equals("AIRPORT")) {
			poiIcon = this.airportIcon;
		} else if (poi.getCity() != null && poi.getCity().equals("CARRENTAL")) {
			poiIcon = this.carRentalIcon;
		} else if (poi.getCity() != null && poi.getCity().equals("CARSHARING")) {
			if (poi.getChildren() != null && !poi.getChildren().isEmpty()) {
				poiIcon = this.carsharingMultipleIcon;
			} else {
				poiIcon = this.carsharingIcon;
			}
		} else if (poi.getCity() != null && poi.getCity().equals("CALLBIKE")) {
			poiIcon = this.callABikeIcon;
		} else if (poi.getCity() != null && poi.getCity().equals("PUBLICVIEWING")) {
			poiIcon = this.publicViewingIcon;
		} else if (poi.getCity() != null && poi.getCity().equals("PARKING")) {
			poiIcon = this.parkingIcon;
		} else {
			poiIcon = this.poiIcon;
		}
		return poiIcon;
	}

	@Override
	public void onSelect(int index) {
		zoomControls.setVisibility(View.GONE);
	}

	/**
	 * A cancelled Timer cannot schedule again, so each reset builds a new one. The task runs once,
	 * 5000 ms after the last zoom event.
	 */
	final void resetIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
		}

		CallbackTask task = new CallbackTask(talnolorContext, this);

		idleTimer = new Timer();
		idleTimer.schedule(task, 5000);

	}

	
	@Override
	public void showScreen() {
		super.showScreen();
		android.support.v7.app.ActionBar bar = talnolorContext.getApp().getSupportActionBar();
		// The current navigation mode is saved here and restored in onLeave.
		this.savedNavigationMode = bar.getNavigationMode();
		// The action bar stays in standard navigation mode while this screen is shown.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
	}

	
	@Override
	public void onLeave() {
		super.onLeave();
		talnolorContext.getApp().getSupportActionBar().setNavigationMode(this.savedNavigationMode);
		
	}

	@Override
	public boolean populateMenu(TalnolorContext activity, Menu menu) {
		super.populateMenu(activity, menu);
		
		MenuItem item = menu.add(activity.getApp().getString(R.string.haf_map_return_my_position));
		item.setIcon(R.drawable.haf_action_currpos);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The filter and share entries appear only on a map without routes; the filter list is
		// built on the first such call and kept.
		if (this.routeSections == null || this.routeSections.isEmpty()) {
			item = menu.add(activity.getApp().getString(R.string.haf_map_filter));
			item.setIcon(R.drawable.haf_action_filter);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
			if (filterList == null) {
				createFilterList();
			}
			
			item = menu.add(activity.getApp().getString(R.string.haf_btn_share_location));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		}

		return true;
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		boolean res = false;
		
		// Menu items are matched by their title string, so the titles must stay in step with
		// populateMenu.
		if (this.talnolorContext.getApp().getString(R.string.haf_map_return_my_position).equals(item.getTitle())) {
			mapController.setOverlayVisible(followLocation, true, 300000);
			res = true;
		} else if (this.talnolorContext.getApp().getString(R.string.haf_map_filter).equals(item.getTitle())) {
			trackScreen("QIXXIT_DE_DE_AD_Function_ElementFilternInKarte", "QIXXIT_DE_DE_AD_Function");
			
			// This branch uses filterList without a null check, so it relies on populateMenu
			// having built the list.
			ToggleListAdapter adapter = (ToggleListAdapter) filterList.getAdapter();
			
			// The checked states are copied before the dialog opens and handed to the abort
			// button's listener.
			boolean[] mOldStatus = adapter.getCheckedStates();
			
			// The list view may still belong to the previous dialog, and a view with a parent
			// cannot be set on a new dialog.
			ViewParent parent = filterList.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeAllViews();
			}

			AlertDialog.Builder mOptionDialogover = new AlertDialog.Builder(talnolorContext.getContext());
			mOptionDialogover
			 .setView(filterList)
			 .setTitle(getResources().getString(R.string.haf_mapfilter_title))
			 .setPositiveButton(getResources().getString(R.string.haf_button_accept),
			 new FilterTrackingListener(this))
			 .setNegativeButton(getResources().getString(R.string.haf_button_abort),
			 new FilterConfirmListener(this, mOldStatus));
			 AlertDialog tmpDialog = mOptionDialogover.create();
			 tmpDialog.setInverseBackgroundForced(true);
			 tmpDialog.show();	
			 res = true;
		} else if (this.talnolorContext.getApp().getString(R.string.haf_btn_share_location).equals(item.getTitle())) {
			ShareDialog.showShareDialog(talnolorContext);
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Builds one toggle per label from four parallel resource arrays, so all four must have at
	 * least as many entries as the labels. A missing status defaults to false.
	 */
	private void createFilterList() {
		Resources res = (talnolorContext.getContext()).getResources();

		String[] label = res.getStringArray(R.array.haf_mapfilter_toggle_label);

		TypedArray statusArray = res.obtainTypedArray(R.array.haf_mapfilter_toggle_status);
		TypedArray bmpArray = res.obtainTypedArray(R.array.haf_mapfilter_toggle_icons);

		String[] keyArray = res.getStringArray(R.array.haf_mapfilter_toggle_key);

		ToggleItem[] items = new ToggleItem[label.length];

		for (int i = 0; i < label.length; i++) {
			items[i] = new ToggleItem(label[i], statusArray.getBoolean(i, false), bmpArray.getDrawable(i), keyArray[i]);
		}


		ToggleListAdapter adapter = new ToggleListAdapter(talnolorContext.getApp(), items);
		filterList = new ListView(talnolorContext.getApp());
		filterList.setAdapter(adapter);
		filterList.setOnItemClickListener(new FilterItemClickListener(this));
	}

	@Override
	public boolean isTopLevel() {
		return false;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setHasSelection(boolean hasSelection) {
		this.hasSelection = hasSelection;
	}
	
	 /**
	  * Fullscreen follows the selection flag set by setHasSelection.
	  */
	 @Override
	 public boolean isFullscreen() {
	        return this.hasSelection;
	    }

	public void setFollowLocation(boolean followLocation) {
		 this.followLocation = followLocation;
	}
	 
	/**
	 * Opens the station flyout in its small form directly, with no map tap needed.
	 */
	public void showInfo(LocationItem item) {
		StationFlyoutMap dialog = new StationFlyoutMap(talnolorContext, item, mapController, this);
		dialog.setLarge(false);
		detailSheet.setContent(dialog);
		detailSheet.showScreen();
	}

}
