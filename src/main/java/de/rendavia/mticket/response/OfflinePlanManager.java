/*
 * Static gateway to the native offline routing library. It loads the library, prepares plan data
 * on local storage and turns JourneyRequest objects into calls on native handle types. initialize
 * must succeed before the route and station methods give results. It copies bundled assets into an
 * included-plan directory, joins split files, prefers an external plan directory and records the
 * plan size. loadRoute and isOfflineRequest pass requests through prepareRequest, which feeds
 * either the ZoneRef carrier (type 1) or the ServiceRef connection (type 0). Route results are
 * then polled with a bounded busy-wait.
 */
package de.rendavia.mticket.response;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import de.talnolor.android.JNICallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class OfflinePlanManager {

    /**
     * Set only after the native kernel accepted the plan; it is public, read directly by other
     * methods, and never reset here.
     */
    public static boolean initialized;
    private static String planDirectory;
    /**
     * -2 means initialize never got past the directory check, -1 means the kernel is ready but
     * reading the length threw, and any other value is the byte length of planb.
     */
    private static long planSize = -2L;
    /**
     * Shared RoutePlan for searchConnections: created on the first call, then cleared and reused.
     */
    private static RoutePlan routeCache = null;

    /**
     * Synchronized so concurrent callers cannot configure the native side twice. A failed attempt
     * leaves initialized false, so the next call repeats the whole sequence, including
     * loadLibrary.
     */
    public synchronized static boolean initialize(TalnolorContext ctx) {
        if (!initialized) {
            System.loadLibrary("talnolor");

            // Registers ctx as the JNICallback host before any plan setup.
            JNICallback.setHost(ctx);

            // Assets are copied first so choosePlanDirectory can find the included plan on a fresh
            // install; the external directory still wins when it qualifies.
            copyPlansFromAssets(ctx);
            choosePlanDirectory(ctx);

            // Without a usable directory nothing is configured, false is returned and planSize
            // stays -2.
            if (planDirectory != null && new File(planDirectory).exists()) {
                // Hands the chosen directory to the kernel and sets level 2 and mode 1 before the
                // check below.
                ServiceRef.matchesName(planDirectory);
                ServiceRef.setLevel(2);
                ServiceRef.setMode(1);
                // Offline-only mode is on only when USE_OFFLINE_STATIONS_ONLY exists and is
                // exactly "1". It is passed to the kernel together with the language index.
                boolean modeOffline = ctx.getConfig().hasKey("USE_OFFLINE_STATIONS_ONLY")
                        && ctx.getConfig().getValue("USE_OFFLINE_STATIONS_ONLY").equals("1");
                // isOptionSet decides success. On false, the kernel's getLimit value is logged and
                // initialized stays false.
                if (ServiceRef.isOptionSet(getLanguageIndex(), modeOffline)) {
                    initialized = true;

                    // Marks the kernel as ready even if reading the file length below fails.
                    planSize = -1;

                    ZoneRef.reset();
                    try {
                        planSize = new File(planDirectory, "planb").length();
                    } catch (Exception ignored) {
                    }
                } else {
                    Log.e("TalnolorCore", "Error initializing Kernel: " + ServiceRef.getLimit());
                }
            }
        }
        return initialized;
    }

    /**
     * Leaves planDirectory unchanged (null on the first run) when neither candidate contains plan
     * data.
     */
    private static void choosePlanDirectory(TalnolorContext ctx) {
        if (isPlanDirectory(externalPlanDir(ctx))) {
            planDirectory = externalPlanDir(ctx);
        } else if (isPlanDirectory(includedPlanDir(ctx))) {
            planDirectory = includedPlanDir(ctx);
        }
    }

    /**
     * A directory qualifies if it contains an entry named planb or pooldir; only existence is
     * checked, not the entry's type.
     */
    private static boolean isPlanDirectory(String dir) {
        File file = new File(dir);
        return file.isDirectory()
                && ((new File(file.getAbsolutePath() + File.separator + "planb").exists())
                || (new File(
                file.getAbsolutePath() + File.separator + "pooldir").exists()));
    }

    /**
     * Copies only when the included-plan directory does not exist yet, so later starts skip the
     * work. On an I/O error the partial directory is removed so the next start tries again.
     */
    private static boolean copyPlansFromAssets(TalnolorContext ctx) {
        String planDir = includedPlanDir(ctx);
        try {
            if (!new File(planDir).exists()) {
                new File(planDir).mkdirs();
                copyAssetDir(ctx, "included-plan", planDir);
                joinSplitFiles(planDir);
            }
        } catch (IOException e) {
            Log.e("TalnolorCore", "copyPlansFromAssets: " + Log.getStackTraceString(e));
            deleteRecursively(new File(planDir));
            return false;
        }
        return true;
    }

    /**
     * Copies each entry of one asset folder into destination. destination must end with a
     * separator because names are appended directly.
     */
    private static String[] copyAssetDir(TalnolorContext ctx, String path, String destination)
            throws IOException {
        AssetManager assetManager = ctx.getContext().getAssets();

        String[] files = assetManager.list(path);

        for (String file : files) {
            String in = path + File.separator + file;
            String out = destination + file;

            new File(out).createNewFile();

            InputStream is = assetManager.open(in);
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[65535];

                    int read;
                    // Uses a buffer of 65535 bytes and stops when read returns 0 or -1.
                    while ((read = is.read(buffer)) > 0)
                        os.write(buffer, 0, read);

                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
        return files;
    }

    /**
     * Rebuilds files shipped in numbered chunks: for each name.001, every name.NNN is appended
     * into name in sorted order. Sorting is by string, so suffixes must share one width, such as
     * .001 to .012.
     */
    private static void joinSplitFiles(String location) throws IOException {
        File dir = new File(location);
        if (dir.isDirectory()) {
            String[] files = dir.list(new Part001Filter());
            for (int i = 0; i < files.length; i++) {
                // Cuts at the first ".001", so "planb.001" gives target "planb".
                String target = files[i].substring(0, files[i].indexOf(".001"));
                FileOutputStream out = new FileOutputStream(location + target);
                try {
                    Pattern pattern = Pattern.compile(target + "[.][0-9]+");
                    String[] parts = dir.list(new PatternFilenameFilter(pattern));
                    Arrays.sort(parts);

                    for (int j = 0; j < parts.length; j++) {
                        FileInputStream in = new FileInputStream(location + parts[j]);
                        try {
                            byte[] buffer = new byte[65535];

                            int read;
                            while ((read = in.read(buffer)) > 0)
                                out.write(buffer, 0, read);

                            out.flush();
                        } finally {
                            in.close();
                        }

                        // Each chunk is deleted right after it is appended, so a failure midway
                        // leaves the remaining chunks and a partial target.
                        new File(location + parts[j]).delete();
                    }
                } finally {
                    out.close();
                }
            }
        }
    }

    /**
     * Both directory paths end with a separator because callers append file names directly.
     */
    private static String includedPlanDir(TalnolorContext ctx) {
        return ctx.getContext().getFilesDir() + File.separator + "included-plan" + File.separator;
    }

    /**
     * Path under external storage named by the OFFLINE_PLAN_DIR config value.
     */
    private static String externalPlanDir(TalnolorContext ctx) {
        return Environment.getExternalStorageDirectory()
                + File.separator
                + ctx.getConfig().getValue("OFFLINE_PLAN_DIR")
                + File.separator;
    }

    public static boolean hasIncludedPlans(TalnolorContext ctx) {
        return deleteRecursively(new File(includedPlanDir(ctx)));
    }

    /**
     * Deletes depth-first. It stops at the first child that cannot be removed and returns false,
     * leaving the rest in place.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursively(new File(file, child))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Maps the CNF_LANG_KEY text "d", "e", "f" or "i" to 0 to 3; any other value, null included,
     * yields 0.
     */
    public static int getLanguageIndex() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("d", 0);
        map.put("e", 1);
        map.put("f", 2);
        map.put("i", 3);
        String lang = TalnolorTexts.getText("CNF_LANG_KEY");
        if (map.containsKey(lang)) {
            return map.get(lang);
        }
        return 0;
    }

    /**
     * Checks if a connection request can be handled by the offline code.
     *
     * @return true if the request can be handled, false otherwise
     */
    public static boolean isOfflineAvailable(TalnolorContext ctx, JourneyRequest req) {
        boolean startInPlan = false;
        boolean destInPlan = false;
        boolean viaInPlan = false;
        boolean stationInPlan;

        // Only proceeds outside offline-only mode, after initialization and for request types 0, 1
        // or 2; everything else gets false.
        if ((!ctx.getConfig().hasKey("USE_OFFLINE_STATIONS_ONLY")
                || !ctx.getConfig().getValue("USE_OFFLINE_STATIONS_ONLY").equals("1"))
                && OfflinePlanManager.initialized
                && ((req.getRequestType() == 0)
                || (req.getRequestType() == 1)
                || (req.getRequestType() == 2)
                )) {
            LocationItem startLocation;
            LocationItem destLocation = req.getTargetLocation();
            startLocation = req.getStartLocation();

            // Locations of type 0 are replaced by the registry entry for their name, which may be
            // null; the checks below require type 1.
            if (startLocation.getType() == 0) {
                startLocation = StationRegistry.getStation(ctx, startLocation.getName());
            }
            if (destLocation.getType() == 0) {
                destLocation = StationRegistry.getStation(ctx, destLocation.getName());
            }

            // Type 0 needs both ends resolved to type 1 and type 1 needs the start. Type 2 accepts
            // an empty start outright.
            if (req.getRequestType() == 0) {
                if (startLocation != null && destLocation != null && startLocation.getType() == 1 && destLocation.getType() == 1) {
                    startInPlan = true;

                } else {
                    return false;
                }

            } else if (req.getRequestType() == 1) {
                if (startLocation != null && startLocation.getType() == 1) {
                    startInPlan = true;

                } else {
                    return false;
                }

            } else if (req.getRequestType() == 2) {
                // without a start name there is nothing to check offline
                if (startLocation == null || startLocation.getName().equals("")) {
                    return true;
                } else if (startLocation.getType() == 1) {
                    startInPlan = true;

                } else {
                    return false;
                }
            }

            // is startStation in plan?
            int stationID = 0;
            CodeRef rec;
            // A station is in the plan only if the record for its parsed number exists and carries
            // exactly the same name. A number whose record shows another name fails.
            stationID = startLocation.parseQueryNumber();
            rec = new CodeRef(stationID);
            stationInPlan = rec.isAvailable() && startLocation.getName().equals(DataConverter.unwrapText(rec.getJourney()));
            startInPlan = startInPlan && stationInPlan;
            rec.release();

            if (req.getRequestType() == 0) {
                // is destinationStation in plan?
                stationID = destLocation.parseQueryNumber();
                rec = new CodeRef(stationID);
                stationInPlan = rec.isAvailable() && destLocation.getName().equals(DataConverter.unwrapText(rec.getJourney()));

                destInPlan = stationInPlan;
                rec.release();

            } else if (req.getRequestType() == 1 || req.getRequestType() == 2) {
                // Types 1 and 2 have no destination to verify.
                destInPlan = true;
            }

            // Type 0 checks its first via location and type 1 its first possible destination; type
            // 2 has none and passes.
            LocationItem viaLocation = null;
            if (req.getRequestType() == 0) {
                viaLocation = req.getViaLocation(0);
            } else if (req.getRequestType() == 1) {
                viaLocation = req.getPossibleDestinations() != null && req.getPossibleDestinations().length > 0 ? req.getPossibleDestinations()[0] : null;
            }

            if (viaLocation != null) {
                LocationItem viaStation = viaLocation;
                if (viaLocation.getType() == 0) {
                    viaStation = StationRegistry.getStation(ctx, viaLocation.getName());
                }

                // A via name unknown to the registry is searched in the plan, and it passes only
                // if the first hit has exactly that name.
                if (viaStation == null) {
                    LocationItem destination = new LocationItem(viaLocation.getName());
                    destination.setType(1);
                    Vector<LocationItem> conn = searchStations(destination, 1, true);
                    viaInPlan = conn.size() >= 1 && conn.firstElement().getName() != null && conn.firstElement().getName().equals(viaLocation.getName());

                } else if (viaStation.getType() == 1) {
                    // is viaStation in plan?
                    stationID = viaStation.parseQueryNumber();
                    rec = new CodeRef(stationID);
                    stationInPlan = rec.isAvailable() && viaStation.getName().equals(DataConverter.unwrapText(rec.getJourney()));

                    viaInPlan = stationInPlan;
                    rec.release();

                } else {
                    return false;
                }
            } else {
                viaInPlan = true;
            }

            return startInPlan && destInPlan && viaInPlan;
        }
        return false;
    }

    /**
     * Only type 0 requests that prepareRequest accepts go on. A request with train stops needs
     * isVisible, one without needs isReady.
     */
    public static boolean loadRoute(JourneyRequest req) {
        if (!prepareRequest(req) || req.getRequestType() != 0) {
            return false;
        }

        if ((req.getTrainStops() == null && !ServiceRef.isReady())
                || (req.getTrainStops() != null && !ServiceRef.isVisible())) {
            return false;
        }

        // Polls without sleeping, with the direction taken from isDeparture. true is returned even
        // if the loop ended by timeout or because isEnabled turned false.
        long abortTime = System.currentTimeMillis();
        long limit = 5000L; //5s

        // wait for at least three legs, at most five seconds
        while (ServiceRef.getTrip().getLegCount() < 3 && abortTime + limit > System.currentTimeMillis() && ServiceRef.isEnabled(req.isDeparture())) {
        }

        return true;
    }

    public static TripRef getConnectionResult() {

        return ServiceRef.getTrip();
    }

    /**
     * Calling this configures the native carrier as a side effect. Type 1 requests count only when
     * preparation succeeds and ZoneRef reports open.
     */
    public static boolean isOfflineRequest(JourneyRequest req) {
        return prepareRequest(req) && req.getRequestType() == 1 && ZoneRef.isOpen();
    }

    public static JourneyStops getOfflineResult() {
        return ZoneRef.getTariff();
    }

    /**
     * Passes the request to the shared RoutePlan as native handles, with 1000 as the limit. Empty
     * handles stand in for a missing start, date, time, tag or ref. The target location must be
     * non-null. Each created handle is released before the plan's answer is returned, and the
     * results stay in getRouteCache.
     */
    public static boolean searchConnections(JourneyRequest start) {
        if (routeCache != null) {
            routeCache.clear();

        } else {
            routeCache = new RoutePlan();
        }

        // the requested start station
        CodeRef startHandle;
        if (start.getStartLocation() != null) {
            startHandle = DataConverter.toRecord(start.getStartLocation());
        } else {
            startHandle = new CodeRef();
        }

        // the requested date
        TimeRef dateHandle;
        // The date comes from getSecondaryTime, while the time below comes from getRequestTime.
        if (start.getSecondaryTime() != null) {
            dateHandle = DataConverter.readDate(start.getSecondaryTime());
        } else {
            dateHandle = new TimeRef();
        }

        // the requested time
        TimeSlot timeHandle;
        if (start.getRequestTime() != null) {
            timeHandle = DataConverter.readTime(start.getRequestTime());
        } else {
            timeHandle = new TimeSlot();
        }

        Place tagHandle = null;
        if (start.getClientTag() != null) {
            tagHandle = DataConverter.wrapText(start.getClientTag());
        } else {
            tagHandle = new Place();
        }

        Place refHandle = null;
        if (start.getClientRef() != null) {
            refHandle = DataConverter.wrapText(start.getClientRef());
        } else {
            refHandle = new Place();
        }

        long limit = 1000L;
        Place targetHandle = DataConverter.wrapText(start.getTargetLocation().getName());
        boolean results = routeCache.isEligible(targetHandle, startHandle, dateHandle, timeHandle, tagHandle, refHandle, limit);
        targetHandle.release();
        targetHandle = null;

        if (startHandle != null) {
            startHandle.release();
            startHandle = null;
        }
        dateHandle.release();
        dateHandle = null;
        timeHandle.release();
        timeHandle = null;
        tagHandle.release();
        tagHandle = null;
        refHandle.release();
        refHandle = null;

        return results;
    }

    public static RoutePlan getRouteCache() {
        return routeCache;
    }

    /**
     * Loads a request into native state: type 1 configures the ZoneRef carrier and type 0 the
     * ServiceRef connection. Other types are only given a default time. Returns false only when a
     * type 0 date or time is rejected.
     */
    public static boolean prepareRequest(JourneyRequest req) {
        boolean improvised = false;
        // A missing time becomes now for every type except 2. For type 0 it is cleared again once
        // date and time are accepted; for type 1 it stays set on the request.
        if (req.getRequestTime() == null && req.getRequestType() != 2) {
            DateTimeUtil currentDateTime = new DateTimeUtil();
            req.setRequestTime(currentDateTime);
            improvised = true;
        }

        if (req.getRequestType() == 1) {
            RouteSettings cmd = ZoneRef.getCarrier();

            CodeRef boardingStop = DataConverter.toRecord(req.getStartLocation());
            cmd.setSelection(boardingStop);
            if (boardingStop != null) {
                boardingStop.release();
            }

            // Only the first possible destination is used, and without one the target selection is
            // disabled.
            if (req.getPossibleDestinations() != null && req.getPossibleDestinations().length > 0) {
                CodeRef targetStop = DataConverter.toRecord(req.getPossibleDestinations()[0]);

                cmd.isSelected(targetStop);

                if (targetStop != null) {
                    targetStop.release();
                }

                cmd.setEnabled(true);
            } else {
                cmd.setEnabled(false);
            }

            cmd.setLocked(req.isDeparture());

            // all zones
            int defaultSelectedZones = ConnectionRef.getDefaultLevel();

            String products = req.getProducts();

            // All modes are cleared first, then either all re-enabled or set from the products
            // string, where '1' means on. For example, "101" enables 0 and 2. A shorter string
            // leaves the remaining modes off.
            for (int i = 0; i < defaultSelectedZones; i++) {
                cmd.setMode(i, false);
            }

            // no value transferred by caller, treated as all activated
            if (products == null || "".equals(products)) {
                for (int i = 0; i < defaultSelectedZones; i++) {
                    cmd.setMode(i, true);
                }
            } else {
                for (int i = 0; i < products.length(); i++) {
                    cmd.setMode(i, products.charAt(i) == '1');
                }
            }

            cmd.setVisible(true);

            // Date and time come from the same request time and are released right after setRoute.
            TimeSlot time = DataConverter.readTime(req.getRequestTime());
            TimeRef date = DataConverter.readDate(req.getRequestTime());

            // time window up to 23:59
            cmd.setRoute(date, time, 23 * 60 + 59);

            date.release();
            time.release();

        } else if (req.getRequestType() == 0) {
            // parameter transfer per function call
            ConnectionRef cmd = ServiceRef.getConnection();
            // Closes the previous connection setup before any new parameter is set.
            cmd.close();

            applyProductMask(req.getProducts());

            // Level 1 takes the target and level 2 the first via. Level 0 takes the start, or the
            // train stops when they exist.
            setStartStation(1, req.getTargetLocation());
            // via station (optional)
            setStartStation(2, req.getViaLocation(0));

            if (req.getTrainStops() != null) {
                setRecentStations(req.getTrainStops());
            } else {
                setStartStation(0, req.getStartLocation());
            }

            // Two alternatives are flagged when bikes are allowed, reduced to one without a via.
            // Bikes with no via give count 1; no bikes give 0.
            int count = req.isBikeAllowed() ? 2 : 0;
            if (req.getViaLocation(0) == null && req.isBikeAllowed()) {
                count = 1;
            }
            for (int i = 0; i < count; i++) {
                cmd.isMatchingAlt(i, 3, true);
            }

            TimeRef date = DataConverter.readDate(req.getRequestTime());
            boolean dateAccepted = cmd.isAtTime(date);
            date.release();
            if (!dateAccepted) {
                return false;
            }

            TimeSlot time = DataConverter.readTime(req.getRequestTime());
            boolean timeAccepted = cmd.isAtStop(time);
            time.release();
            if (!timeAccepted) {
                return false;
            }

            // Passes 0 when isDeparture is true, otherwise 1.
            cmd.isFlagged(req.isDeparture() ? 0 : 1);
            if (improvised) {
                req.setRequestTime((DateTimeUtil) null);
            }
        }
        return true;
    }

    /**
     * Binds at most ConnectionRef.getLevel(0) stops, each with its own index.
     */
    private static void setRecentStations(LocationItem[] stops) {
        if (stops != null) {
            int loopCount = Math.min(stops.length, ConnectionRef.getLevel(0));
            for (int i = 0; i < loopCount; i++) {
                setDestinationStation(stops[i], i);
            }
        }
    }

    /**
     * Sets isMatching for levels 0 through maxProducts inclusive, and with a string level i uses
     * character i, capped at length - 1. For example, "110" with max 5 sets levels 0 to 2 only.
     */
    private static void applyProductMask(String products) {
        int maxProducts = ConnectionRef.getDefaultLevel();
        ConnectionRef cr = ServiceRef.getConnection();

        // all zones
        if (products == null || products.equals("")) {
            for (int level = 0; level <= maxProducts; level++) {
                cr.isMatching(0, level, true);
            }
        } else {
            int loopCount = Math.min(maxProducts, (products.length() - 1));
            for (int level = 0; level <= loopCount; level++) {
                cr.isMatching(0, level, products.charAt(level) == '1');
            }
        }
    }

    /**
     * A missing stop, or one not of type 1, clears the level with isInRange(level, 0) instead of
     * binding it.
     */
    private static void setStartStation(int level, LocationItem stop) {
        ConnectionRef evtHandle = ServiceRef.getConnection();
        if (stop == null || stop.getType() != 1) {
            evtHandle.isInRange(level, 0);
            return;
        }

        CodeRef stopHandle = DataConverter.toRecord(stop);
        evtHandle.isBoundTo(level, stopHandle);
        if (stopHandle != null) {
            stopHandle.release();
            stopHandle = null;
        }
    }

    /**
     * Binds at level 0, passing the stop's rank plus its station level and the index; an invalid
     * stop clears level 0 instead.
     */
    private static void setDestinationStation(LocationItem stop, int level) {
        // setting the destination station
        ConnectionRef evtHandle = ServiceRef.getConnection();
        if (stop == null || stop.getType() != 1) {
            evtHandle.isInRange(0, 0);
            return;
        }

        CodeRef stopHandle = DataConverter.toRecord(stop);
        evtHandle.isBoundToRange(0, stopHandle,
                stop.getRank() + (ConnectionRef.getStationLevel(stopHandle)), level);

        if (stopHandle != null) {
            stopHandle.release();
            stopHandle = null;
        }
    }

    public static TripRef getForwardResult() {
        return waitForResult(1);
    }

    public static TripRef getBackwardResult() {
        return waitForResult(0);
    }

    /**
     * Mode 0 passes true to isEnabled and any other mode false; forward results use 1 and backward
     * 0. Waiting happens only while the kernel is enabled for that direction, and the current trip
     * is returned either way.
     */
    private static TripRef waitForResult(int mode) {
        if (ServiceRef.isEnabled(mode == 0)) {
            int oldLegCount = ServiceRef.getTrip().getLegCount();
            long abortTime = System.currentTimeMillis();
            long limit = 5000L;

            // wait for at least three new legs, at most five seconds
            while (ServiceRef.getTrip().getLegCount() - oldLegCount < 3 && abortTime + limit > System.currentTimeMillis() && ServiceRef.isEnabled(mode == 0)) {
            }
        }
        return ServiceRef.getTrip();
    }

    public static Vector<LocationItem> getLocalConnections(LocationItem query, int type) {
        return searchStations(query, type, true);
    }

    /**
     * Passes limit -1, which searchStationsLimited turns into 30.
     */
    public static Vector<LocationItem> searchStations(LocationItem query, int type, boolean isFilterEnabled) {
        return searchStationsLimited(query, type, isFilterEnabled, -1);
    }

    /**
     * Synchronized so the filter query and the reading of its hits by index do not interleave
     * between threads.
     */
    public synchronized static Vector<LocationItem> searchStationsLimited(LocationItem query, int type, boolean isFilterEnabled, int limit) {
        Vector<LocationItem> result = new Vector<LocationItem>();

        // map the location type to the search restriction
        int restrictions = 0;
        switch (type) {
            case 2:
                restrictions = 1;
                break;
            case 7:
                restrictions = 2;
                break;
            default:
                restrictions = 0;
                break;
        }

        // A non-zero query number is searched as its decimal text instead of the name, so number
        // 42 becomes "42".
        Place textHandle = DataConverter.wrapText(query.parseQueryNumber() != 0 ? String.valueOf(query.parseQueryNumber()) : query.getName());

        // With the filter enabled, isAllowed runs only if isBlocked returns false; hits are still
        // read below when it did not run.
        if (!isFilterEnabled || !RouteFilter.isBlocked(textHandle, restrictions)) {
            RouteFilter.isAllowed(textHandle, restrictions);
        }
        textHandle.release();
        textHandle = null;

        // Reads at most limit hits (30 when -1), and fewer when getDefaultId reports fewer; limit
        // 10 with 25 hits reads 10.
        limit = limit == -1 ? 30 : limit;
        int total = (int) Math.min(RouteFilter.getDefaultId(), limit);

        for (int i = 0; i < total; i++) {
            CodeRef rec = RouteFilter.findStop(i);
            LocationItem loc = DataConverter.fromRecord(rec);
            result.add(loc);
            rec.release();
            rec = null;
        }

        return result;
    }

    /**
     * Builds a text block with bold markup only when USE_OFFLINE_DATA is "1", otherwise returns an
     * empty string. Kernel details are added only after initialization.
     */
    public static String getOfflineDataInfo(TalnolorContext ctx) {
        String ret = "";
        if (ctx.getConfig().hasKey("USE_OFFLINE_DATA") && ctx.getConfig().getValue("USE_OFFLINE_DATA").equals("1")) {
            ret = "<b>" + TalnolorTexts.getText("CORE_OFFLINE_DATA") + "</b>\n";
            if (OfflinePlanManager.initialized) {
                Place msgHandle = ServiceRef.getDefaultJourney();
                // A handle's text is used only when isFree is true and isOpen false; otherwise the
                // handle is released and that section left out.
                if (msgHandle.isFree() && !msgHandle.isOpen()) {
                    ret += TalnolorTexts.getText("CORE_VERSION_KERNEL") + ":\nV" + DataConverter.unwrapText(msgHandle);
                } else {
                    msgHandle.release();
                    msgHandle = null;
                }

                ret += "\n\n";
                ret += TalnolorTexts.getText("CORE_PLAN_DIR") + ":\n" + planDirectory + "\n";
                boolean modeOffline = ctx.getConfig().hasKey("USE_OFFLINE_STATIONS_ONLY")
                        && ctx.getConfig().getValue("USE_OFFLINE_STATIONS_ONLY").equals("1");

                // Offline-only mode reports the planb size. Otherwise each of getDefaultCount
                // entries contributes values read at indices 0 to 3.
                if (modeOffline) {
                    ret += "planb: " + getPlanSize();
                } else {
                    for (int i = 0; i < ServiceRef.getDefaultCount(); i++) {
                        ret += "\n";
                        msgHandle = ServiceRef.getJourneyAt(0, i);
                        if (msgHandle.isFree() && !msgHandle.isOpen()) {
                            ret += TalnolorTexts.getText("CORE_VERSION_POOLS") + ":\n" + DataConverter.unwrapText(msgHandle) + "\n";
                        } else {
                            msgHandle.release();
                            msgHandle = null;
                        }

                        msgHandle = ServiceRef.getJourneyAt(1, i);
                        if (msgHandle.isFree() && !msgHandle.isOpen()) {
                            ret += TalnolorTexts.getText("CORE_VERSION_SCHEDULE_DURATION") + ":\n" + DataConverter.unwrapText(msgHandle) + "\n";
                        } else {
                            msgHandle.release();
                            msgHandle = null;
                        }

                        Place timeHandle = ServiceRef.getJourneyAt(2, i);
                        Place dateHandle = ServiceRef.getJourneyAt(3, i);
                        if (timeHandle.isFree() && !timeHandle.isOpen() && dateHandle.isFree() && !dateHandle.isOpen()) {
                            ret += TalnolorTexts.getText("CORE_VERSION_DATA_RELEASE") + ":\n" + DataConverter.unwrapText(timeHandle) + " - " + DataConverter.unwrapText(dateHandle) + "\n";
                        } else {
                            timeHandle.release();
                            timeHandle = null;
                            dateHandle.release();
                            dateHandle = null;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private static long getPlanSize() {
        return planSize;
    }

    /**
     * Returns a location only when initialized and the record for stationID carries exactly
     * stationName; the record is released in either case.
     */
    public static LocationItem findStation(int stationID, String stationName) {
        if (initialized) {
            LocationItem loc = null;
            CodeRef rec = new CodeRef(stationID);
            if (rec.isAvailable() && stationName.equals(DataConverter.unwrapText(rec.getJourney()))) {
                loc = DataConverter.fromRecord(rec);
            }
            rec.release();
            rec = null;
            return loc;
        } else {
            return null;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
