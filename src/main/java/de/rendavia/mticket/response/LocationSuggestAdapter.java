/*
 * Feeds an auto-complete list with journey suggestions from a text-search server. scheduleSearch
 * debounces typing with a one-second Timer; DelayedSearchTask then sets query and runs this
 * adapter on a new thread, which builds the URL, parses the JSON reply into LocationItems plus one
 * trailing GPS entry, and turns each CON or STB request into a JourneyRequest with a readable
 * description. Results and strings are handed to the UI thread, where results is replaced and the
 * list refilled by SuggestionsPublisher, so getResults matches the shown strings by position.
 */
package de.rendavia.mticket.response;

import android.database.DataSetObserver;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LocationSuggestAdapter extends ArrayAdapter<String> implements Runnable {

    private TalnolorContext app;
    /**
     * Observers live only in this set and are told of changes only through notifyChanged.
     */
    private Set<DataSetObserver> observers;
    private ArrayList<String> suggestions = new ArrayList<String>();
    /**
     * JourneyRequests aligned with the displayed strings by index; replaced on the UI thread after
     * each successful search.
     */
    private ArrayList<JourneyRequest> results = new ArrayList<JourneyRequest>();
    /**
     * Timer of the latest scheduled search, replaced on each call so only the newest text fires.
     */
    private Timer debounceTimer;
    private BaseScreenFragment host;

    /**
     * Text to search for; written by DelayedSearchTask just before the worker thread starts and
     * read in run.
     */
    String query;


    public LocationSuggestAdapter(TalnolorContext app, BaseScreenFragment host) {
        super(app.getContext(), android.R.layout.simple_list_item_1);

        this.app = app;
        this.observers = new HashSet<DataSetObserver>();
        this.host = host;
    }

    /**
     * Each call cancels the previous timer, so a search runs only after one second without a newer
     * call. Example: calls at 0 ms and 400 ms leave only the second, firing at 1400 ms.
     */
    public void scheduleSearch(String query) {

        if (debounceTimer != null) {
            debounceTimer.cancel();
        }

        final Timer timer = new Timer();
        final TimerTask search = new DelayedSearchTask(this, query);
        debounceTimer = timer;
        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    search.run();
                } finally {
                    // The timer cancels itself after its single task so its background thread
                    // ends.
                    timer.cancel();
                }
            }
        }, 1000);

    }

    /**
     * Runs on a worker thread; any failure, network or a missing JSON key, is printed and the list
     * and results stay as they were, since the UI updates are posted only at the end.
     */
    @Override
    public void run() {
        List<LocationItem> items = new ArrayList<LocationItem>();
        List<JSONObject> requests = new ArrayList<JSONObject>();

        try {
            UrlBuilder builder = new UrlBuilder(
                    app.getConfig().getValue("URL_TXTSEARCH_SERVER"),
                    app.getConfig().getValue("URL_TXTSEARCH_DOCUMENT"));

            builder.addParam(app.getConfig().getValue("URL_TXTSEARCH_INPUT"), query);
            builder.addParam(app.getConfig().getValue("URL_TXTSEARCH_VERSION_KEY"),
                    app.getConfig().getValue("URL_TXTSEARCH_VERSION_VAL"));

            LocationTracker locator = LocationTracker.getInstance(app);
            // Position is sent only when both coordinates are nonzero; zero on either axis omits
            // both parameters.
            int x = locator.getLongitude();
            int y = locator.getLatitude();

            if (x != 0 && y != 0) {
                builder.addParam(app.getConfig().getValue("URL_TXTSEARCH_XPOS"), x + "");
                builder.addParam(app.getConfig().getValue("URL_TXTSEARCH_YPOS"), y + "");
            }

            Log.e("TALNOLOR LOG", UrlBuilder.applyLanguage(app, builder.toUrlString(true)));
            byte[] answer = new TalnolorHttpClient(app).execute(UrlBuilder.applyLanguage(app, builder.toUrlString(true)), null, null, true);
            Log.e("TALNOLOR LOG", StringUtils.fromBytes(answer));
            JSONTokener tok = new JSONTokener(StringUtils.fromBytes(answer));
            JSONObject result = (JSONObject) tok.nextValue();
            JSONObject common = result.optJSONObject("common");

            // If common is absent, optJSONObject gives null and this call fails; a missing
            // locations array throws too; both end in the catch.
            JSONArray locations = common.getJSONArray("locations");

            items.clear();
            LocationItem[] stations = new LocationItem[locations.length()];

            for (int i = 0; i < locations.length(); i++) {
                JSONObject station = locations.getJSONObject(i);
                stations[i] = new LocationItem(station.getString("value"), station.getString("id"));
                stations[i].setPosX(station.optInt("xcoord"));
                stations[i].setPosY(station.optInt("ycoord"));

                // Server codes 1 and 2 keep their value and 4 becomes 3; any other code sets no
                // type.
                switch (station.optInt("type")) {
                    case 1:
                        stations[i].setType(1);
                        break;
                    case 2:
                        stations[i].setType(2);
                        break;
                    case 4:
                        stations[i].setType(3);
                        break;
                }

                items.add(stations[i]);
            }

            // The type-98 entry is appended after all server locations, so it is always the last
            // index, which the -1 references below resolve to.
            LocationItem gpsObject = new LocationItem();

            gpsObject.setType(98);

            items.add(gpsObject);

            // Only the first datetime entry is used; its mode decides the departure flag for every
            // request below.
            JSONObject dateTimeObject = common.getJSONArray("datetime").optJSONObject(0);
            String dateString = dateTimeObject.getString("date");
            String timeString = dateTimeObject.getString("time");
            String timeModeString = dateTimeObject.getString("mode");

            DateTimeUtil dateTime = DateTimeUtil.parseDateTime(app, dateString, timeString);

            // Collect the request objects
            JSONArray dateArray = result.optJSONArray("requests");
            requests.clear();

            for (int i = 0; i < dateArray.length(); i++) {
                requests.add(dateArray.getJSONObject(i));
            }

            final List<JourneyRequest> requestList = new ArrayList<JourneyRequest>();
            List<String> requestStrings = new ArrayList<String>();

            for (int i = 0; i < requests.size(); i++) {
                JSONObject request = requests.get(i);
                String typeString = request.getString("type");
                JSONArray locationArray = request.getJSONArray("locations");
                int[] refs = new int[locationArray.length()];

                // build references
                for (int r = 0; r < locationArray.length(); r++) {
                    // A reference is the first number of a nested array indexing items; an empty
                    // array gives -1, replaced by the last index. Example: 3 server locations make
                    // 4 items, so [[0],[]] gives refs {0, 3}.
                    int ref = locationArray.getJSONArray(r).optInt(0, -1);

                    if (ref == -1) {
                        ref = items.size() - 1;
                    }

                    refs[r] = ref;
                }

                JourneyRequest occurence = null;

                // CON takes refs as start, target and optional first via; STB takes the first as
                // start with an empty target and an optional second as sole destination. Other
                // types add nothing, and a reference past the end of items throws and ends the
                // whole parse.
                if ("CON".equals(typeString)) {
                    occurence = new JourneyRequest(items.get(refs[0]), items.get(refs[1]), dateTime);

                    if (refs.length > 2) {
                        occurence.setViaLocation(0, items.get(refs[2]));
                    }

                    // True only when the mode is exactly DEP.
                    occurence.setDeparture("DEP".equals(timeModeString));
                } else if ("STB".equals(typeString)) {
                    occurence = new JourneyRequest(items.get(refs[0]), "", dateTime);

                    if (refs.length > 1) {
                        occurence.setPossibleDestinations(new LocationItem[]{items.get(refs[1])});

                    }

                    occurence.setDeparture("DEP".equals(timeModeString));
                }

                if (occurence != null) {
                    String suggestion = describeConnection(occurence);

                    // Both lists are appended together so indices stay aligned.
                    if (suggestion != null && !"".equals(suggestion)) {
                        requestList.add(occurence);
                        requestStrings.add(suggestion);
                    }
                }
            }

            // Results are swapped and the list cleared in one UI task, and the strings follow in a
            // second task posted afterwards, so the UI thread runs them in that order.
            app.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    results.clear();
                    results.addAll(requestList);
                    clear();
                }
            });

            app.getApp().runOnUiThread(new SuggestionsPublisher(this, requestStrings));

            suggestions.clear();

        } catch (RequestException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line: a prefix by request type and direction, FROM and the start, a TO part, then
     * date and time, ending with a space. Type 1 shows its first possible destination when that
     * array is set, type 0 its target, other types no TO part. Since separators are always
     * appended, the result is never empty.
     */
    private String describeConnection(JourneyRequest request) {
        StringBuffer buffer = new StringBuffer();

        if (request.getRequestType() == 1) {
            if (request.isDeparture()) {
                buffer.append(TalnolorTexts.getText("AN_AB_ABFAHRTEN"));
            } else {
                buffer.append(TalnolorTexts.getText("AN_AB_ANKUNFT"));
            }
        } else {
            buffer.append(TalnolorTexts.getText("OV_SHORT"));
        }

        buffer.append(" ");
        buffer.append(TalnolorTexts.getText("FROM"));
        buffer.append(" ");
        buffer.append(request.getStartLocation().getName());

        if (request.getRequestType() == 1 && request.getPossibleDestinations() != null) {
            buffer.append(" ");
            buffer.append(TalnolorTexts.getText("TO"));
            buffer.append(" ");
            buffer.append(request.getPossibleDestinations()[0].getName());
        } else if (request.getRequestType() == 0) {
            buffer.append(" ");
            buffer.append(TalnolorTexts.getText("TO"));
            buffer.append(" ");
            buffer.append(request.getTargetLocation().getName());
        }

        buffer.append(" ");
        buffer.append(TalnolorTexts.getText("AT_DATE"));
        buffer.append(" ");
        buffer.append(TalnolorTexts.formatDate(app, request.getRequestTime()));

        buffer.append(" ");
        buffer.append(TalnolorTexts.getText("AT_TIME"));
        buffer.append(" ");
        buffer.append(TalnolorTexts.formatClock(request.getRequestTime()));

        buffer.append(" ");

        Log.e("TALNOLOR LOG", buffer.toString());
        return buffer.toString();
    }

    public List<JourneyRequest> getResults() {
        return this.results;
    }

    /**
     * Overrides ArrayAdapter's registration, so observers land only in the local set.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    /**
     * The filter does nothing, so typed text never narrows the list; server results show as
     * received.
     */
    public Filter getFilter() {
        return new NoOpFilter(this);
    }
}
