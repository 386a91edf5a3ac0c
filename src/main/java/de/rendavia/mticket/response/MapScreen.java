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

public class MapScreen extends BaseScreen implements MapListener, CommandListener, MapMarkerProvider {

	MapController mapController;

	private View topBar;

	private ViewGroup rootLayout;

	private DetailSheet detailSheet;

	/**
	 * onAction compares commands by identity, so this must be the same instance that was added to
	 * the menu.
	 */
	private static final MenuCommand backCommand = new MenuCommand(TalnolorTexts.getText("CMD_BACK"), MenuCommand.TYPE_BACK, 1);

	protected ScreenDelegate delegate;

	/**
	 * -1 means no route section is skipped.
	 */
	private int selectedIndex = -1;

	
	int mapMode;

	private static Hashtable iconIndexes;
	private static Bitmap[] mapIcons;
	
	private Vector<Marker> markers;

	private Vector<RouteSection> routeSections;

	private Vector<RouteLine> extraRoutes;
	
	private static Bitmap stopCircle;

	private static Bitmap nearbyIcon;

	private static Bitmap locationIcon;

	private int callbackCode;

	private StationListener locationCallback;

	private Timer autoRefreshTimer;

	private boolean autoRefresh;

	private boolean useNearbyStops = true;

	private Bundle savedState = null;

	volatile boolean car2goAreaEnabled;

	Vector<LocationItem> stationMarkers = new Vector<LocationItem>();
	Vector<LocationItem> vehicleMarkers = new Vector<LocationItem>();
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
	
	private MapPoint[] routePoints;

	private BaseScreen parentScreen2;

	private boolean showToolbar;

	TrafficOverlay trafficOverlay;
	
	private Timer idleTimer;

	private ArrowView arrowView;

	private Hashtable<String, Bitmap> iconCache = new Hashtable<String, Bitmap>();

	private Bitmap trafficDefaultIcon;

	/**
	 * This is written from the loader thread as well as the UI thread.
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

	public MapScreen(AppContextProvider2 aContext, BaseScreen parent, boolean showToolbar,
			int mapType) {
		super(aContext);
		this.parentScreen2 = parent;
		this.showToolbar = showToolbar;
		this.markers = new Vector<Marker>();
		this.routeSections = new Vector<RouteSection>();
		this.extraRoutes = new Vector<RouteLine>();

		this.mapController = MapFactory.getInstance().createMapController(aContext, mapType);
		this.mapController.setMapListener(this);

		loadMapIcons();

		FrameLayout parentLayout = new MapRootLayout(this, talnolorContext.getContext());
		parentLayout
				.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT));

		
		View toolbar = createTopBar();

		detailSheet = new DetailSheet(talnolorContext, Gravity.BOTTOM);
		detailSheet.setListener(new DetailSheetListener(this));
		
		this.topBar = toolbar;
		this.rootLayout = parentLayout;
		rootLayout.setId(123456);

		setIconResId(R.drawable.haf_action_home_req);
		addMenuItem(backCommand);
		setMenuListener(this);

		mapMode = 0;

		loadStationIcons();
		
		trafficOverlay = new TrafficOverlay(this, talnolorContext);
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
	public MapScreen(AppContextProvider2 aContext, BaseScreen parent, int mapType) {
		this(aContext, parent, true, mapType);
	}

	private void loadStationIcons() {
		this.stationIcon = new ResourceBitmap(talnolorContext, "haf_map_hst").getBitmap();
		this.busIcon = new ResourceBitmap(talnolorContext, "haf_map_fernbus").getBitmap();
		this.poiIcon = new ResourceBitmap(talnolorContext, "haf_map_poi").getBitmap();
		this.airportIcon = new ResourceBitmap(talnolorContext, "haf_map_airport").getBitmap();
		this.carsharingIcon = new ResourceBitmap(talnolorContext, "haf_map_carsharing").getBitmap();
		this.carsharingMultipleIcon = new ResourceBitmap(talnolorContext, "haf_map_carsharing_multiple").getBitmap();
		this.publicViewingIcon = new ResourceBitmap(talnolorContext, "haf_map_wm").getBitmap();
		this.callABikeIcon = new ResourceBitmap(talnolorContext, "haf_map_callabike").getBitmap();
		this.carRentalIcon = new ResourceBitmap(talnolorContext, "haf_map_carrental").getBitmap();
		this.taxiIcon = new ResourceBitmap(talnolorContext, "haf_prod_taxi").getBitmap();
		this.parkingIcon = new ResourceBitmap(talnolorContext, "haf_map_parking").getBitmap();
	}

	private void loadMapIcons() {
		// The icons are static, so this block runs once per process. Later instances reuse the
		// arrays, the stop circle and the button bitmaps built by the first instance.
		if (mapIcons == null) {
			ResourceBitmap loader;
			try {
				loader = new ResourceBitmap(talnolorContext, "haf_map");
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
				loader = new ResourceBitmap(talnolorContext, "haf_map", i);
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

	private View createTopBar() {
		// The toolbar is built once, and later calls return the same view. During the constructor
		// topBar is still null here.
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
		top.getBackground().setColorFilter(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.MULTIPLY));

		zoomContainer = new LinearLayout(talnolorContext.getContext());
		zoomContainer.setOrientation(LinearLayout.VERTICAL);

		zoomControls = LayoutInflater.from(talnolorContext.getContext()).inflate(
				R.layout.haf_map_zoom, null);
		zoomContainer.addView(zoomControls);

		mapModeButton = (ImageView) top.findViewById(R.id.map_mapmode);
		if (mapController.hasFixedMapMode()) {
			mapModeButton.setVisibility(View.GONE);
		} else {
			mapModeButton
					.setImageBitmap(mapMode == 1 ? mapIcon
							: satelliteIcon);
			mapModeButton.setOnClickListener(new MapModeClickListener(this));
		}

		stationsButton = (ImageView) top.findViewById(R.id.map_stations);
		// DST_OUT with alpha 0xd0 (208) leaves 255 - 208 = 47 of each pixel's alpha, about 18 %,
		// which greys the button out. DST leaves the image as it is.
		hideFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST_OUT);
		showFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST);

		if (!talnolorContext.getConfig().hasLocationServer()) {
			stationsButton.setVisibility(View.GONE);
		} else {
			stationsButton.setImageBitmap(nearbyIcon);
			// This sets the stations button's starting state (scale 0 means filtered and disabled)
			// and starts the idle timer. It must run after zoomControls and stationsButton are
			// assigned above. arrowView is still null here, which the null check in onZoom allows
			// for.
			onZoom(0, 0, 0);
			stationsButton.setOnClickListener(new StationsClickListener(this));
		}
		
		ImageView currentPosButton = (ImageView) top.findViewById(R.id.map_current_pos);
		currentPosButton.setImageBitmap(locationIcon);
		currentPosButton.setOnClickListener(new CurrentPositionClickListener(this));
		
	top.findViewById(R.id.map_live).setVisibility(View.GONE);
	top.findViewById(R.id.map_products).setVisibility(View.GONE);
		
	View zoomOut = zoomControls.findViewById(R.id.map_zoom_out);
	zoomOut.setOnClickListener(new ZoomOutClickListener(this));
	View zoomIn = zoomControls.findViewById(R.id.map_zoom_in);
	zoomIn.setOnClickListener(new ZoomInClickListener(this));
		
	toolbar.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	if (mapController.isRotationEnabled()) {
		arrowView = new ArrowView(talnolorContext);
		arrowView.setArrowEnabled(true);
		arrowView.setAlpha(255);
		arrowView.setVisibility(View.INVISIBLE);
		
		// Converts 10 dp to pixels: at density 2.0 the margin is 20 px.
		int dp = (int) (10 * talnolorContext.getApp().getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp;
		lp.leftMargin = dp;
		
		toolbar.addView(arrowView, lp);
		
		arrowView.setOnClickListener(new ArrowClickListener(this));
		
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
		super.onResume();

		// With a delegate, it drives the map and this screen neither forwards lifecycle calls nor
		// adds any views. The same null check guards every lifecycle method below.
		if (this.delegate == null) {
			mapController.onResume();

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
			
			// The zoom buttons stay hidden until the first zoom.
			zoomControls.setVisibility(View.GONE);
			
			rootLayout.addView(
					detailSheet.getView(),
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			
			// The counter is incremented before the comparison, so the section at selectedIndex is
			// skipped and the indexes of the sections after it stay aligned. With the default of
			// -1, every section is drawn.
			int i = 0;
			
			for (RouteSection route : routeSections) {
				if (i++ == selectedIndex) {
					continue;
				}
				mapController.addRoute(route);
				
				for (MapPoint p : route.getPoints()) {
					LocationItem location = p.getLocation();
					
					// Only named locations get a marker, and a location already in markers is not
					// added twice. A point without its own icon is shown as a stop, and the
					// route's first point is flagged as the start.
					if (location.getName() != null
							&& location.getName().length() > 0
							&& !markers.contains(location)) {
						markers.add(new Marker(this, location, p.icon, p.icon == null,
								p.equals(route.getPoints()[0])));
					}
					
				}

				Connection c = route.getConnection();
				if (c instanceof Trip) {
					Trip trip = (Trip) c;
					if (trip.isFlagSet("contains_car")
							|| trip.isFlagSet("contains_carrental")
							|| trip.isFlagSet("contains_carsharing")
							|| trip.isFlagSet("contains_fernbus")
							|| trip.isFlagSet("contains_taxi")
							|| trip.isFlagSet("contains_carpooling")
							) {
						// The traffic overlay is added for any trip that contains a road-based
						// leg.
						mapController.addOverlay(trafficOverlay, true, false);
					}
				}
				
			}
			
			for (RouteLine extra : extraRoutes) {
				mapController.addRouteLine(extra.getStart(), extra.getEnd(), extra.getBitmap(), extra.getWidth());
			}
			

			// Stops on the route are collected again on every resume so that onZoom can show them
			// only from scale 10.
			selectedStations.clear();
			
			for (Marker marker : markers) {
				Bitmap icon = marker.showAsStop ? stopCircle : marker.icon;
				if (icon == null) {
					icon = getPoiIcon(marker.location);
				}
				
				mapController.addMarker(marker.location, icon, marker.showAsStop, false, marker.isStart);
				
				if (marker.showAsStop) {
					selectedStations.addElement(marker.location);
				}
				
			}
			for (LocationItem stopMarker : stationMarkers) {
				mapController.addMarker(stopMarker, getPoiIcon(stopMarker), false, true, false);
			}
			for (LocationItem vehicleMarker : vehicleMarkers) {
				mapController.addMarker(vehicleMarker, getPoiIcon(vehicleMarker), false, true, false);
			}
			
			// The refresh task runs immediately and then every 5000 ms. onPause cancels the timer,
			// and a cancelled Timer cannot be reused, so a new one is created on every resume.
			if (autoRefresh && !followLocation) {
				autoRefreshTimer = new Timer();
				AutoRefreshTask task = new AutoRefreshTask(this);
				autoRefreshTimer.schedule(task, 0, 5000);
			}

			// autoRefresh is cleared so the map only jumps to the current position on the first
			// resume. Later resumes restore the saved camera instead.
			if (autoRefresh && followLocation) {
				mapController.moveToCurrentPosition(this.followLocation, true, 300000);
				autoRefresh = false;
				
			} else if (savedState != null) {
				mapController.restoreState(savedState);
				
			} else {
				if (!markers.isEmpty() && routeSections.isEmpty()) {
					mapController.centerOn(markers.firstElement().location.getLatitude(),
							markers.firstElement().location.getLongitude(),
							14);
				} else if (!routeSections.isEmpty()) {
					if (getTitle2() == null || getTitle2().length() == 0) {
						setTitle3(talnolorContext.getContext().getResources().getString(R.string.haf_map_route_title));
					}
					zoomToRoute(routeSections.firstElement().getPoints());
				} else if (routePoints != null) {
					zoomToRoute(routePoints);
				}
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The views are removed whether or not a delegate is set. Removing a view that is not a
		// child has no effect, so this stays in step with onResume, which only adds them without a
		// delegate.
		rootLayout.removeView(mapController.getMapView());
		if (showToolbar) {
			rootLayout.removeView(this.topBar);
		}
		rootLayout.removeView(this.zoomContainer);
		rootLayout.removeView(this.detailSheet.getView());

		if (this.delegate == null) {
			// The camera is saved here so that the next onResume can restore it.
			this.savedState = mapController.saveState();
			trafficOverlay.clear();
			
			mapController.setPadding(0, 0, 0, 0);

			mapController.onPause();

			if (autoRefreshTimer != null) {
				autoRefreshTimer.cancel();
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.delegate == null) {
			mapController.onDestroy();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		if (this.delegate == null) {
			mapController.onSaveInstanceState(out);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (this.delegate == null) {
			mapController.onLowMemory();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The delegate is decided here, so every lifecycle method that checks it depends on this
		// having run first.
		this.delegate = mapController.createDelegate(talnolorContext, parentScreen2);
		if (this.delegate == null) {
			mapController.onCreate(savedInstanceState);
		}
	}

	// Overlay methods

	protected void addMarker(LocationItem marker) {
		markers.add(new Marker(this, marker, null, false, false));
	}

	public void addActiveStop(LocationItem marker) {
		markers.add(new Marker(this, marker, new ResourceBitmap(
				this.talnolorContext, "haf_map_hst_active").getBitmap(), false, false));
	}

	protected void addRouteLine(LocationItem start, LocationItem end, Bitmap color, float width) {
		extraRoutes.add(new RouteLine(start, end, color, width));
	}
	
	@Override
	public void onAction(MenuCommand cmd, BaseScreen c) {
		// The first back press only closes an open detail sheet and clears the selection. Only
		// when no sheet is open does back return to the parent screen.
		if (cmd == backCommand) {
			if (detailSheet.isShowing()) {
				mapController.clearSelection();
				detailSheet.hide();
			} else {
				talnolorContext.getApp().pushPageOnCurrentStack(parentScreen2, null, 9);				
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
		this.routeSections.add(new RouteSection(connections, connection, talnolor, paddingTop, selected, firstTransport, this.talnolorContext, this.parentScreen2, this, paddingEnd));
	}

	private void zoomToRoute(MapPoint[] path) {
	    // At least two points are needed to form bounds. Null points are skipped, and if every
	    // point is null the sentinels are never replaced and no zoom happens. For example, (10,20)
	    // and (30,5) give bounds x 10..30 and y 5..20.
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
			if (showToolbar) {			
				mapController.zoomToBounds(minX, minY, maxX, maxY, topBar, 0);
			} else {
				// Without the toolbar, the taxi icon's height is passed instead of a view. This
				// relies on loadStationIcons having run in the constructor.
				mapController.zoomToBounds(minX, minY, maxX, maxY, null, taxiIcon.getHeight());
			}

		}
	}

	protected void setRoutePoints(MapPoint start, MapPoint end) {
		routePoints = new MapPoint[] {start, end};  
	}
	
	protected void setLocationCallback(StationListener callback, int code) {
		this.locationCallback = callback;
		this.callbackCode = code;
	}

	@Override
	public void onPoiSelected(LocationItem marker, boolean callback) {
		// In callback mode, the location goes to the registered callback, or to a details screen
		// if none is set. Otherwise it is shown in the bottom sheet, and a null location closes
		// the sheet.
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
				detailSheet.hide();
			} else {
				// The type codes are checked before ProviderFlyout.supports, so a location of type
				// 1, 102 or 98 always gets its own flyout, whatever the provider check would say.
				if (marker.getType() == 1) {
					detailSheet.setContent(new StationFlyoutMap(talnolorContext,
							marker, mapController, this));
					detailSheet.show();
				} else if (marker.getType() == 102) {
					detailSheet.setContent(new TrafficFlyout(this.talnolorContext, marker, mapController));
					detailSheet.show();
					
				} else if (marker.getType() == 98) {
					detailSheet.setContent(new CurrentPositionFlyout(this.talnolorContext, marker, mapController, this));
					detailSheet.show();
					
				} else if (ProviderFlyout.supports(marker)) {
					detailSheet.setContent(new ProviderFlyout(this.talnolorContext, marker, mapController, this));
					detailSheet.show();
					
				} else {
					detailSheet.setContent(new PoiFlyout(talnolorContext, marker,
							mapController, this, useNearbyStops));
					detailSheet.show();
				}
			}
		}

	}

	protected void addRouteSectionSimple(ConnectionList connections,
			Connection dummyConnection, int paddingTop,
			JourneyDetailScreen parent, boolean firstTransport) {
		this.routeSections.add(new RouteSection(connections, dummyConnection, paddingTop, this.talnolorContext, this));
	}

	public Bitmap getIconBitmap(String iconString) {
		// An unknown name falls back to the "UNKNOWN" entry. If that entry is missing too,
		// parseInt receives null and throws NumberFormatException.
		Object paddingTop = iconIndexes.get(iconString);
		return mapIcons[Integer.parseInt(paddingTop instanceof String ? (String) paddingTop
				: (String) iconIndexes.get("UNKNOWN"))];
	}

	@Override
	public void onZoom(float scale, float angle1, float angle2) {
		zoomControls.setVisibility(View.VISIBLE);
		
		resetIdleTimer();

		// Thresholds: below 5, station markers are removed; below 13, vehicle markers are removed;
		// from 10, stops on the route are shown. The currently selected location is never taken
		// off the map. Below 5 it is still dropped from stationMarkers, while below 13 it stays in
		// vehicleMarkers.
		if (scale >= 5) {
			stationsButton.setColorFilter(showFilter);
		} else {
			stationsButton.setColorFilter(hideFilter);

			LocationItem current = mapController.getSelectedLocation();

			for (LocationItem marker : stationMarkers) {
				if (marker != current) {
					mapController.removeMarker(marker);
				}
			}
			stationMarkers.clear();
		}

		if (scale < 13) {
			Vector<LocationItem> temp = new Vector<LocationItem>();

			LocationItem current = mapController.getSelectedLocation();

			for (LocationItem marker : vehicleMarkers) {
				if (marker != current) {
					mapController.removeMarker(marker);
					temp.add(marker);
				}
			}
			vehicleMarkers.removeAll(temp);
		}

		stationsButton.setEnabled(scale >= 5);

		// Nearby places are reloaded only on a plain map without routes, or when preselected ids
		// are set.
		if (this.routeSections.isEmpty()
				|| (preselectedIds != null && preselectedIds.length > 0)) {
			refreshNearby();
		}
		
		for (LocationItem poi : selectedStations) {
			mapController.setMarkerVisible(poi, scale >= 10);
		}
		
		if (mapController.isRotationEnabled() && arrowView != null) {
			// The arrow is hidden only when both angles are zero. It points against angle1 so that
			// it counters the map rotation.
			if (angle1 == 0 && angle2 == 0) {
				arrowView.setVisibility(View.INVISIBLE);
			} else {
				arrowView.setVisibility(View.VISIBLE);
				arrowView.setOrientation(-angle1);
			}
		}
}

	void updateTraffic(float scale, MapPoint[] region, boolean clear) {
		// Without a filter list nothing changes, and any overlay already shown is kept.
		if (this.filterList != null) {
			ToggleListAdapter adapter = (ToggleListAdapter) filterList
					.getAdapter();

			Vector<String> filter = adapter.getSelectedNames();
			if (!filter.contains("traffic") && !car2goAreaEnabled) {
				trafficOverlay.clear();
				return;
			} else {
				
				TrafficOverlayType type = null;
				
				if (filter.contains("traffic") && car2goAreaEnabled) {
					type = TrafficOverlayType.CAR2GO_AREA_AND_TRAFFIC;
				} else if (filter.contains("traffic")) {
					type = TrafficOverlayType.TRAFFIC;
				} else if (car2goAreaEnabled) {
					type = TrafficOverlayType.CAR2GO_AREA;
				}

				if (type != null) {
					trafficOverlay.update(scale, region, clear, type);
				}	
			}
		}

	}

	private void loadNearby(boolean force) {
		final float scale = mapController.getScale();

		// Only one nearby load runs at a time, and none starts while a location is selected or
		// below scale 5.
		if (loadingThread != null || mapController.getSelectedLocation() != null) {
			return;
		}

		if (scale < 5) {
			return;
		}

		if (getTitle2() == null || getTitle2().length() == 0) {
			setTitle3(this.talnolorContext.getContext().getResources().getString(R.string.haf_map_nearby_title));
		}

		final MapPoint center = mapController.getCenter();
		final MapPoint[] clip = mapController.getVisibleRegion();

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
		return poi != null && "PARKING".equals(poi.getCategory());
	}
	
	
	@Override
	public Bitmap getPoiIcon(LocationItem poi) {
		Bitmap poiIcon;

		if (poi.getType() == 1) {
			// A stop whose distance value is 4 gets the bus icon, and every other stop gets the
			// station icon.
			if (poi.getDistance() == 4) {
				poiIcon = this.busIcon;
			} else {
				poiIcon = stationIcon;
			}
		} else if (poi.getType() == 98) {
			
			// The current position icon is decoded again on every call and is not cached. Drawing
			// the tint needs a mutable bitmap: from API 11 it is decoded mutable, and below that a
			// mutable copy is made.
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
				
				// The tinted mask is drawn at its own size from the top-left corner of the
				// position icon.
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
			if (poi.getCategory() != null) {
				// Traffic icons are cached per category, and the resource name is built from it.
				// For example, category "ACCIDENT" loads "haf_accident".
				if (!iconCache.containsKey(poi.getCategory())) {
					iconCache.put(poi.getCategory(),
							new ResourceBitmap(talnolorContext, "haf_" + poi.getCategory().toLowerCase())
									.getBitmap());		
				}
				poiIcon = iconCache.get(poi.getCategory());
			} else {
				if (trafficDefaultIcon == null) {
					this.trafficDefaultIcon = new ResourceBitmap(talnolorContext, "haf_traffic_default").getBitmap();

				}
				poiIcon = trafficDefaultIcon;
			}

		}else if (poi.getCategory() != null && poi.getCategory().equals("AIRPORT")) {
			poiIcon = this.airportIcon;
		} else if (poi.getCategory() != null && poi.getCategory().equals("CARRENTAL")) {
			poiIcon = this.carRentalIcon;
		} else if (poi.getCategory() != null && poi.getCategory().equals("CARSHARING")) {
			if (poi.getChildren() != null && !poi.getChildren().isEmpty()) {
				poiIcon = this.carsharingMultipleIcon;
			} else {
				poiIcon = this.carsharingIcon;
			}
		} else if (poi.getCategory() != null && poi.getCategory().equals("CALLBIKE")) {
			poiIcon = this.callABikeIcon;
		} else if (poi.getCategory() != null && poi.getCategory().equals("PUBLICVIEWING")) {
			poiIcon = this.publicViewingIcon;
		} else if (poi.getCategory() != null && poi.getCategory().equals("PARKING")) {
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
	 * Each zoom restarts the 5-second idle countdown. A cancelled Timer cannot be rescheduled, so
	 * a new one is made each time.
	 */
	final void resetIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
		}

		IdleTimerTask task = new IdleTimerTask(talnolorContext, this);

		idleTimer = new Timer();
		idleTimer.schedule(task, 5000);

	}

	
	@Override
	public void onScreenVisible() {
		super.onScreenVisible();
		android.support.v7.app.ActionBar bar = talnolorContext.getApp().getSupportActionBar();
		// The current navigation mode is saved here and restored in onScreenHidden.
		this.savedNavigationMode = bar.getNavigationMode();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
	}

	
	@Override
	public void onScreenHidden() {
		super.onScreenHidden();
		talnolorContext.getApp().getSupportActionBar().setNavigationMode(this.savedNavigationMode);
		
	}

	@Override
	public boolean populateMenu(AppContextProvider2 activity, Menu menu) {
		super.populateMenu(activity, menu);
		
		MenuItem item = menu.add(activity.getApp().getString(R.string.haf_map_return_my_position));
		item.setIcon(R.drawable.haf_action_currpos);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The filter and share items appear only on a map without routes. The filter list is built
		// once and kept.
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
		
		// Menu items are recognised by their title text, so these titles must stay distinct from
		// each other and from any added by the superclass.
		if (this.talnolorContext.getApp().getString(R.string.haf_map_return_my_position).equals(item.getTitle())) {
			mapController.moveToCurrentPosition(followLocation, true, 300000);
			res = true;
		} else if (this.talnolorContext.getApp().getString(R.string.haf_map_filter).equals(item.getTitle())) {
			trackScreen("QIXXIT_DE_DE_AD_Function_ElementFilternInKarte", "QIXXIT_DE_DE_AD_Function");
			
			ToggleListAdapter adapter = (ToggleListAdapter) filterList.getAdapter();
			
			// The old checked states are kept so that cancelling the dialog can restore them.
			boolean[] mOldStatus = adapter.getCheckedStates();
			
			// The same ListView is reused for every dialog, and a view can have only one parent,
			// so it is detached from the previous dialog's container first.
			ViewParent parent = filterList.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeAllViews();
			}

			AlertDialog.Builder mOptionDialogover = new AlertDialog.Builder(talnolorContext.getContext());
			mOptionDialogover
			 .setView(filterList)
			 .setTitle(getResources().getString(R.string.haf_mapfilter_title))
			 .setPositiveButton(getResources().getString(R.string.haf_button_accept),
			 new FilterAcceptListener(this))
			 .setNegativeButton(getResources().getString(R.string.haf_button_abort),
			 new FilterCancelListener(this, mOldStatus));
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
	
	private void createFilterList() {
		Resources res = (talnolorContext.getContext()).getResources();

		String[] label = res.getStringArray(R.array.haf_mapfilter_toggle_label);

		TypedArray statusArray = res.obtainTypedArray(R.array.haf_mapfilter_toggle_status);
		TypedArray bmpArray = res.obtainTypedArray(R.array.haf_mapfilter_toggle_icons);

		String[] keyArray = res.getStringArray(R.array.haf_mapfilter_toggle_key);

		// The label array sets the item count. The key, status and icon arrays must have at least
		// as many entries, and a missing status reads as false.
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
	public boolean isStartScreen() {
		return false;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setHasSelection(boolean hasSelection) {
		this.hasSelection = hasSelection;
	}
	
	 @Override
	 public boolean isFullscreen() {
	        // While a selection is set, the screen is shown fullscreen.
	        return this.hasSelection;
	    }

	public void setFollowLocation(boolean followLocation) {
		 this.followLocation = followLocation;
	}
	 
	public void showInfo(LocationItem item) {
		StationFlyoutMap dialog = new StationFlyoutMap(talnolorContext, item, mapController, this);
		dialog.setInfoMode(true);
		detailSheet.setContent(dialog);
		detailSheet.show();
	}

}
