/*
 * Turns a deep-link URI into an app screen: handleUri splits the query into a key/value map and
 * dispatch picks a handler by host, one each for the map, journey query, station board and
 * guidance links. Any exception thrown by a handler is caught in dispatch and becomes a false
 * result. The journey query builds a JourneyRequest, pushes a tabbed page, then resolveAndShow
 * resolves start, target and via points in turn. Whenever one of them cannot be resolved at once,
 * it stops and leaves the rest to ResolveCallback. The static guidanceMonitor is shared across all
 * guidance links.
 */
package de.rendavia.mticket.response;

import android.net.Uri;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafGuidancePreview;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class DeepLinkHandler {

	
	/**
	 * Applied with no limit, so only the text between the first and second '=' becomes the value.
	 * A pair with nothing after '=' yields a one-element array.
	 */
	private final static Pattern KEY_VALUE_SEPARATOR = Pattern.compile("=");

	/**
	 * Created on the first guidance link with a parsable identifier and registered once as a
	 * listener on the current profile. Later links only change its identifier, so the listener is
	 * never added twice.
	 */
	private static GuidanceMonitor guidanceMonitor;


    /**
     * The host selects the handler, and the still-encoded query is split on '&'. Each value has
     * '+' turned into a space before Uri.decode, while keys stay encoded. A pair without a value
     * is stored with null, so containsKey is true but get returns null. For example "?start&S=A+B"
     * gives {start=null, S="A B"}. "a=" is stored under the key "a=" itself, because the split
     * drops the trailing empty part. For a repeated key the last pair wins.
     */
    public static boolean handleUri(TalnolorContext app, Uri uri) {
		String host = null;
		HashMap<String,String> parameter = new HashMap<String, String>();
		
        host = uri.getHost();
        String query = uri.getEncodedQuery();
        if (query != null) {
        	String[] parameters = query.split("&");
        	for (int i=0; i<parameters.length; i++) {
            	String[] param = KEY_VALUE_SEPARATOR.split(parameters[i]);
            	if (param.length > 1) {
					parameter.put(param[0], Uri.decode(param[1].replace('+', ' ')));
				} else {
					parameter.put(parameters[i], null);
				}
        	}
        }

        return dispatch(app, host, parameter);
    }

	/**
	 * Host names must match exactly and case-sensitively; an unknown or null host returns false. A
	 * malformed number in any handler, such as a non-numeric X, ends up here as false rather than
	 * a crash.
	 */
	private static boolean dispatch(TalnolorContext app, String host, HashMap<String,String> params) {
		try {
			if("map".equals(host))
                return handleMap(app, params);
			else if("query".equals(host) || "location".equals(host)  || "route".equals(host)) {
                return handleJourneyQuery(app, params);
			}

			else if("stboard".equals(host)) {
                return handleStationBoard(app, params);
			}

            else if ("monitor".equals(host) || ("guidance".equals(host))) {
                return handleRouteCloud(app, params);
            }
		}
		catch(Exception ex) {
		}

		return false;
	}


    /**
     * Both keys must be present, even with null values. A routecloudkey other than "-1" with a
     * logged-in account returns true with no further action. Otherwise a parsable identifier
     * selects a connection in the route preview. If parsing fails, the method falls back to
     * resuming the stored guidance, and returns false when there is none.
     */
    private static boolean handleRouteCloud(TalnolorContext app, HashMap<String, String> params) {
        // only if we have data
        if (!(params.containsKey("routecloudkey"))) {
            return false;
        }
        if (!(params.containsKey("identifier"))) {
            return false;
        }

        try {
            if (!CloudAccount.isInitialized()) {
                CloudAccount.initialize(app, new CachedJsonData(app));
            }
            // Read before the early return below, because the fallback at the end of this method
            // needs it.
            GuidanceState guidanceState = CloudAccount.getCache();

            if (!"-1".equals(params.get("routecloudkey")) && CloudAccount.isLoggedIn()) {
                return true;
            }

            // A parse failure is swallowed so that the method can still fall through to resuming
            // stored guidance.
            if (params.get("identifier") != null) {
                try {
                    int identifier = Integer.parseInt(params.get("identifier"));
                    if (guidanceMonitor == null) {
                        guidanceMonitor = new GuidanceMonitor(identifier, app);
                        CloudAccount.getCurrentProfile().addListener(guidanceMonitor);
                    }
                    else {
                        guidanceMonitor.setIdentifier(identifier);
                    }
                    showRoutePreview(app, identifier);
                    return true;
                } catch (Exception e) {
                }
            }

            // Posts the resume to the UI thread with the stored request and connection.
            if (guidanceState.hasGuidance()) {
                JourneyRequest request = guidanceState.getRoutePoint();
                Trip connection = guidanceState.getConnection(app);
                app.getApp().runOnUiThread(new ResumeGuidanceTask(app, request, connection));
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Does nothing when the current layout has no preview window.
     */
    private static void showRoutePreview(TalnolorContext app, int identifier) {
        HafGuidancePreview guidancePreview = (HafGuidancePreview)
                app.getApp().findViewById(R.id.haf_route_preview_window);
        if(guidancePreview != null) {
            guidancePreview.selectConnectionByHash(identifier);
        }
    }

    /**
     * With both X and Y, the target is a favorite coordinate item of type 3, named by NAME or by
     * the localized current-location text. With only one of X and Y, or neither, a type 98
     * placeholder is resolved through resolveConnectionDefault after a last-known location is
     * requested. A null result shows an error dialog and returns false.
     */
    private static boolean handleMap(TalnolorContext app, HashMap<String,String> params) {

        LocationItem initialTarget = null;
        if (params.containsKey("X") && params.containsKey("Y")) {
            int y = Integer.parseInt(params.get("Y"));
            int x = Integer.parseInt(params.get("X"));
            String name = params.containsKey("NAME") ? params.get("NAME") : TalnolorTexts.getText("LOC_CURRENT");
            initialTarget = new LocationItem(name, x, y);
            initialTarget.setType(3);
            initialTarget.setFavorite(true);
        } else {
            LocationItem currentPosition = new LocationItem();
            currentPosition.setType(98);
            LocationTracker.getInstance(app).requestLastKnownLocation();
            initialTarget = TalnolorUtils.resolveConnectionDefault(app, currentPosition, null, null, 0);
        }

        if (initialTarget != null) {
            MapResultScreen result = new MapResultScreen(app, initialTarget, null, 0, null, 2, "");
            result.requestMap();
            app.getApp().pushPage(result, null, null, 7);
            return true;
        } else {
            app.getApp().pushDialog(new ErrorDialog(app));
        }

        return false;
    }

    /**
     * Target comes from Z, typed 2 with ZADR, 3 with ZPOI and 1 otherwise, or from ZKOORD with
     * ZX/ZY. The start is built the same way from S or SKOORD. Named items are bookmarked, which
     * makes resolveLocation run a station search for them. Coordinate items are saved to the
     * registry at once. Number parse failures propagate to dispatch.
     */
    private static boolean handleJourneyQuery(TalnolorContext app, HashMap<String,String> params) {
		LocationItem initialTarget = null;
		if (params.containsKey("Z")) {
			int typ = 1;

			String ziel = params.get("Z");
			if (params.containsKey("ZADR")) {
				typ = 2;
			}
			else if (params.containsKey("ZPOI")) {
				typ = 3;
			}
			initialTarget = new LocationItem(ziel);
			initialTarget.setType(typ);
			initialTarget.setBookmarked(true);
		} 
		else if (params.containsKey("ZKOORD")) {
			DateTimeUtil now = new DateTimeUtil();
			String ort;
			if (params.containsKey("ZNAME")) {
				ort = params.get("ZNAME");
			}
			else {
				// Without an explicit name, the location is labelled with the localized location
				// text plus the current date and clock time.
				ort = TalnolorTexts.getText("ORTUNG") + " " + TalnolorTexts.formatDate(app, now) + " " + TalnolorTexts.formatClock(now);
			}
			int x = Integer.parseInt(params.get("ZX"));
			int y = Integer.parseInt(params.get("ZY"));
			// The second argument is an identifier string built from the name and the parsed
			// coordinates.
			initialTarget = new LocationItem(ort,
					"A=16@O=" + ort + "@X=" + x + "@Y=" + y);
			initialTarget.setPosX(x);
			initialTarget.setPosY(y);
			initialTarget.setType(3);

			StationRegistry.saveStation(app, initialTarget);
		}
		
		LocationItem initialStart = null;
		if (params.containsKey("S")) {
			int typ = 1;
			String start = params.get("S");
			if (params.containsKey("SADR")) {
				typ = 2;
			}
			else if (params.containsKey("SPOI")) {
				typ = 3;
			}
			initialStart = new LocationItem(start);
			initialStart.setType(typ);
			initialStart.setBookmarked(true);
		} 
		else if (params.containsKey("SKOORD")) {
			DateTimeUtil now = new DateTimeUtil();
			String ort;
			if (params.containsKey("SNAME")) {
				ort = params.get("SNAME");
			}
			else {
				ort = TalnolorTexts.getText("ORTUNG") + " " + TalnolorTexts.formatDate(app, now) + " " + TalnolorTexts.formatClock(now);
			}
			int x = Integer.parseInt(params.get("SX"));
			int y = Integer.parseInt(params.get("SY"));
			initialStart = new LocationItem(ort,
					"A=16@O=" + ort + "@X=" + x + "@Y=" + y);
			initialStart.setPosX(x);
			initialStart.setPosY(y);
			initialStart.setType(3);

			StationRegistry.saveStation(app, initialStart);
		} else {
            // When no start is given, a type 98 placeholder is used, so initialStart is non-null
            // on every branch. resolveLocation later saves the item it resolves to.
            initialStart = new LocationItem();
            initialStart.setType(98);
        }

        LocationItem initialInterim = null;
		if (params.containsKey("V")) {
			String interim = params.get("V");

			initialInterim = new LocationItem(interim);
		}

        // Products
		String products = null;
		if (params.containsKey("journeyProducts")) {
			// Expands the low 14 bits into a '0'/'1' string, least significant bit first. For
			// example 5 gives "10100000000000", and bits above 13 are dropped.
			int mask = Integer.valueOf(params.get("journeyProducts"));
			products = "";
			for (int i=0; i<14; i++) {
				products += mask & 1;
				mask = mask / 2;
			}
		}
		
		// Options
		boolean bike = false;
		boolean direct = false;
		boolean rollstuhl = false;
		if (params.containsKey("journeyOptions")) {
			// Bit 1 means direct, bit 2 bike, bit 4 wheelchair. For example 3 enables bike and
			// direct.
			int mask = Integer.valueOf(params.get("journeyOptions"));
			bike = (mask & 2) != 0;
			direct = (mask & 1) != 0;
			rollstuhl = ((mask & 4) != 0);
		}

		// Minimum change time, only if it matches a configured entry
		int mctIdx = -1;
		// Scans MINCHANGETIME_0, _1 and so on until a key is missing, comparing the parameter with
		// the part of each value before ':'. On a match, the stored value is the parameter parsed
		// as an integer, not the loop position i.
		if (params.containsKey("minChangeTime")) {
			String mctk = params.get("minChangeTime");
			int i = 0;
			while (app.getConfig().hasKey("MINCHANGETIME_" + i)) {
				String[] kv = StringUtils.split(app.getConfig().getValue("MINCHANGETIME_" + i), ":");
				if (mctk.equals(kv[0])) {
					mctIdx = Integer.valueOf(mctk);
				}
				i++;
			}
		}

		// Date & Time
        DateTimeUtil datetime = parseDateTime(params);

		// Departure unless timeSel is exactly "arrive".
		boolean depart = !params.containsKey("timeSel") || !"arrive".equals(params.get("timeSel"));
		
		// Because initialStart is never null here, this depends only on the "start" key and a
		// target being given.
		boolean startsearch = params.containsKey("start") && (initialTarget != null && initialStart != null);


        JourneyRequest request = new JourneyRequest(initialStart, initialTarget, datetime);

        request.setDeparture(depart);
        // Every via slot is cleared first, so only V, placed in slot 0, survives.
        for (int i=0; i<ConnectionRequestForm.viaCount; i++) {
            request.setViaLocation(i, null);
        }
        if (initialInterim != null) {
            request.setViaLocation(0, initialInterim);
        }
	
        request.setProducts(products);
        if (mctIdx != -1) {
            request.setMinChangeTime(mctIdx);
        }
        request.setBikeAllowed(bike);
        request.setDirectConnection(direct);
        request.setWheelchair(rollstuhl);
        // Type 0 is what makes resolveAndShow also resolve the target and via points; the station
        // board uses 1.
        request.setRequestType(0);

        // Pushes an empty two-tab page, the second tab in date-range mode, before resolution
        // starts. showJourneyTabs pushes a new page carrying the request once everything resolves.
        ConnectionRequestScreen fh = new ConnectionRequestScreen(app);
        ConnectionRequestScreen fhr = new ConnectionRequestScreen(app);
        fhr.setDateRangeMode(true);
        RouteTabbedView tabs = new RouteTabbedView(app, new ConnectionRequestScreen[]{fh, fhr}, new String[]{app.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(), app.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString()});
        app.getApp().pushPage(tabs, null, "connection", 12);

        resolveAndShow(app, tabs, request, startsearch);
        return true;

    }

	/**
	 * Resolves the start if it has a non-empty name. For type 0 it then resolves the target and
	 * each non-null via, using the mode codes 1, 2 and 700+index so the callback knows which slot
	 * it fills. A null from resolveLocation means the callback will continue, so this returns true
	 * at once. Only when every step resolves synchronously are the tabs shown and false returned.
	 * A null target also yields null here, so the tabs are not shown on that path.
	 */
	static boolean resolveAndShow(TalnolorContext app, final BaseScreenFragment baseScreen, final JourneyRequest request, final boolean requestNow) {
		LocationItem resolved = null;
		final ResolveCallback callBack = new ResolveCallback(app, baseScreen, request, requestNow);

		if (request.getStartLocation() != null
            && request.getStartLocation().getName() != null
            && request.getStartLocation().getName().length() > 0) {
			resolved = resolveLocation(app, request.getStartLocation(), 1, callBack, baseScreen);
			if (resolved != null) {
				request.setStartLocation(resolved);
			} else {
				// Wait for the callback to handle everything
				return true;
			}
		}

		if (request.getRequestType() == 0) {
			resolved = resolveLocation(app, request.getTargetLocation(), 2, callBack, baseScreen);
			if (resolved != null) {
				request.setTargetLocation(resolved);
			} else {
                return true;
			}

			for (int idx = 0; idx < ConnectionRequestForm.viaCount; idx++) {
				if (request.getViaLocation(idx) != null) {
					resolved = resolveLocation(app, request.getViaLocation(idx), 700+idx, callBack, baseScreen);
					if (resolved != null) {
						request.setViaLocation(idx, resolved);
					} else {
                        return true;
					}
				}
			}
		}
		showJourneyTabs(app, request, requestNow);
        return false;
	}

	private static LocationItem resolveLocation(TalnolorContext app, LocationItem location,
                                                int mode, StationListener callBack, BaseScreenFragment baseScreen) {

        LocationItem resolved = null;
		if(location == null) return resolved;
		// A type 98 input is saved after resolution, whatever the search below finds.
		boolean markAsFavorite = (location.getType()==98);
		// A null from here is passed straight back, and callers treat it as waiting for the
		// callback.
		resolved = TalnolorUtils.resolveNearbyConnection(
                app, location, baseScreen, "connection", callBack, mode);
		if (resolved == null) {
			return null;
		}


        Vector nearbyStationList;
        boolean doUI = false;
        // Bookmarked items are checked against a station search. Exactly one hit is taken and
        // saved. Zero or several hits post a StationChoiceTask and return null.
        if (resolved.getBookmarked()) {
            try {
                TalnolorHttpClient client = new TalnolorHttpClient(app);
                nearbyStationList = MapResultScreen.search(app, client, resolved);
            } catch (RequestException ex) {
                // A request failure shows an error dialog with retry and abandons this resolution.
                app.getApp().pushDialog(ex.createErrorDialog(app, new RetryCallback(app, baseScreen, null, 9), 0));
                return null;
            } catch (ServerException ex) {
                if (UpdateAskListener.updateAskId.equals(ex.getErrorCode())) {
                    UpdateAskListener.showUpdateAsk(
                            app,
                            new RetryCallback(
                                    app, baseScreen, null, 9
                            ), 0
                    );
                    return null;
                }
                // Any other server error becomes an empty list, which leads to the choice task
                // below.
                nearbyStationList = new Vector();
            }

            if(nearbyStationList.size() == 1) {
                resolved = (LocationItem) nearbyStationList.firstElement();
                doUI = true;
            }
            else {
                app.getApp().runOnUiThread(
                        new StationChoiceTask(app, baseScreen, callBack, mode, resolved)
                );
                // Wait for the dialog option to be selected
                return null;
            }
        }

        if (doUI || markAsFavorite) {
            StationRegistry.saveStation(app, resolved);
        }

        return resolved;
    }

    /**
     * Builds a fresh pair of tabs, and only the first tab gets the request and shows it
     * immediately. Both branches push the same page; with startsearch, the navigation key is also
     * set and the route search starts.
     */
    private static void showJourneyTabs(TalnolorContext app, JourneyRequest request, boolean startsearch) {
        ConnectionRequestScreen fh = new ConnectionRequestScreen(app);
        ConnectionRequestScreen fhr = new ConnectionRequestScreen(app);
        if(request!=null) {
            fh.setRequest(request);
            fh.setShowNow(true);
        }
        fhr.setDateRangeMode(true);
        RouteTabbedView tabs = new RouteTabbedView(app, new ConnectionRequestScreen[]{fh, fhr}, new String[]{app.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(), app.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString()});
        if (startsearch) {
            app.getApp().pushPage(tabs, null, "connection", 12);
            app.getApp().setNavigationKey("connection");
            if(request!=null)
                fh.startRouteSearch();
        } else {
            app.getApp().pushPage(tabs, null, "connection", 12);
        }
    }

    /**
     * Without "input" the request carries a null station. The search runs only when both "start"
     * and "input" are present. Departures are shown unless boardType is exactly "arr". Unlike the
     * journey query, no location resolution happens here. The title joins the localized departures
     * or arrivals label with the all-products text.
     */
    private static boolean handleStationBoard(TalnolorContext app, HashMap<String,String> params) {
		LocationItem stationLoc = null;
		if (params.containsKey("input")) {
			String station = params.get("input");
			stationLoc = new LocationItem(station);
			stationLoc.setType(1);
			stationLoc.setBookmarked(true);
		}

        DateTimeUtil datetime = parseDateTime(params);

		boolean depart = true;
		if (params.containsKey("boardType") && "arr".equals(params.get("boardType"))) {
			depart = false;
		}
		
		boolean startsearch = params.containsKey("start") && params.containsKey("input");
		
		String title = (depart?TalnolorTexts.getText("AN_AB_ABFAHRTEN"):TalnolorTexts.getText("AN_AB_ANKUNFT"))+ ": ";
		String products = TalnolorTexts.getText("AB_AN_ALL_PRODUCTS");
		JourneyRequest request = new JourneyRequest(stationLoc, title + products, datetime);
		request.setRequestType(1);
		request.setDeparture(depart);
		
		final DepartureArrivalForm fd = new DepartureArrivalForm(app, null);
		fd.loadFromRequest(request);
		// apply all parameters
		fd.setDateTime(datetime);
		fd.refreshScreen();
		if (startsearch) {

            app.getApp().pushPage(fd, null, "departure", 12);
            app.getApp().setNavigationKey("departure");
            ConnectionSearchTask.searchJourney(app, request, fd);
        } else {
            app.getApp().pushPage(fd, null, "departure", 12);
        }
		return true;
	}

    /**
     * Starts from a fresh DateTimeUtil and overrides only the fields given. Seconds are left
     * untouched. A date or time with too few parts throws, and dispatch turns that into false.
     */
    private static DateTimeUtil parseDateTime(HashMap<String, String> params) {
        DateTimeUtil datetime = new DateTimeUtil();

        if (params.containsKey("date")) {
            // 00.00.00
            String[] date = params.get("date").split("\\.");
            datetime.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(date[0]));
            // Calendar months count from zero, so month 1 becomes index 0. A two-digit year yy
            // becomes 20yy.
            datetime.setField(Calendar.MONTH, Integer.parseInt(date[1])-1);
            datetime.setField(Calendar.YEAR, Integer.parseInt(date[2])+2000);
        }

        if (params.containsKey("time")) {
            // 00:00
            String[] time = params.get("time").split("\\:");
            datetime.setField(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            datetime.setField(Calendar.MINUTE, Integer.parseInt(time[1]));
        }
        return datetime;
    }
}
