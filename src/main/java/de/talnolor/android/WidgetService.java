/*
 * Refreshes home-screen widgets that each show either a departure board or a list of connections
 * for a saved journey request. onHandleIntent makes sure the server config is loaded and then
 * calls updateWidgets. For each widget, updateWidgets reads the stored request from the
 * "widgetdata" cache and shows a progress indicator. It then loads entries through
 * loadDepartureEntries (request type 1) or loadConnectionEntries (other types), fills the rows,
 * and finally schedules the next alarm. The loaders reuse bytes cached in "widgetentries" until
 * five minutes after the last online update; otherwise they fetch online. The widgetId field must
 * be set before a loader runs, because both the loaders and onData use it as the cache key.
 */
package de.talnolor.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.response.AppSettings;
import de.rendavia.mticket.response.BitmapLoader;
import de.rendavia.mticket.response.ChannelDataHolder;
import de.rendavia.mticket.response.Connection;
import de.rendavia.mticket.response.ConnectionList;
import de.rendavia.mticket.response.ConnectionSearchTask;
import de.rendavia.mticket.response.DateTime;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.JourneyResponseHandler;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.RequestContext;
import de.rendavia.mticket.response.ChannelResponseListener;
import de.rendavia.mticket.response.RequestException;
import de.rendavia.mticket.response.TalnolorHttpClient;
import de.rendavia.mticket.response.ResourceFile;
import de.rendavia.mticket.response.ServerConfig;
import de.rendavia.mticket.response.ServiceDaysSchedule;
import de.rendavia.mticket.response.StringUtils;
import de.rendavia.mticket.response.TalnolorTexts;
import de.rendavia.mticket.response.TalnolorUtils;
import de.rendavia.mticket.response.UsageStats;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.util.Calendar;

public class WidgetService extends IntentService implements ChannelResponseListener, RequestContext {
    /**
     * Id of the widget currently being processed. It is reassigned on each loop pass in
     * updateWidgets and read by the loaders and by onData as the cache key.
     */
    private int widgetId;
    /**
     * Set when fresh online data was loaded. It is read and cleared at the end of updateWidgets,
     * where it forces the "lastonline" timestamp to be rewritten.
     */
    private boolean refreshPending;
    /**
     * Replaced by a new client before each online load and handed out through getRequest; it stays
     * null until the first online load.
     */
    private TalnolorHttpClient fetcher = null;
    /**
     * Loaded lazily by onHandleIntent and returned by getConfig, so it is null before the first
     * intent has been handled.
     */
    protected ServerConfig dataSource;

    /**
     * IntentService uses this name for its worker thread.
     */
    public WidgetService() {
        super("Widget");
    }

    /**
     * Runs on the IntentService worker thread, which handles queued intents one at a time, so
     * widget updates never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The config is loaded once per service instance and kept for any further intents while
        // the instance lives.
        if (dataSource == null) {
            dataSource = ServerConfig.load(this);
        }
        // A missing extra yields null, which updateWidgets treats as all widgets of
        // TalnolorWidgetProvider.
        updateWidgets(intent.getIntArrayExtra("widget.appwidgetid"));
    }

    /**
     * Texts and settings are loaded first because the row builders and header updates below read
     * texts through TalnolorTexts.
     */
    protected void updateWidgets(int[] updateWidgetIds) {
        TalnolorTexts.loadTexts(this);

        AppSettings.load(this);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);

        if (updateWidgetIds == null) {
            updateWidgetIds = manager.getAppWidgetIds(new ComponentName(this, TalnolorWidgetProvider.class));
        }

        try {
            // "widgetdata" holds one serialized JourneyRequest per widget, keyed by the widget id
            // as a string. If opening the cache fails, the outer catch ends the whole run.
            RecordStoreCache tempStorage = RecordStoreCache.open(this, "widgetdata");

            // Keeps the earliest refresh time over all widgets. If no widget produces a list,
            // Long.MAX_VALUE is what gets passed to scheduleAlarm.
            long nextUpdate = Long.MAX_VALUE;

            for (int u = 0; u < updateWidgetIds.length; u++) {
                // Stored in the field rather than a local variable, so that the loaders and the
                // onData callback file their cache entries under this widget.
                widgetId = updateWidgetIds[u];
                JourneyRequest curData;
                try {
                    // Any exception while reading or parsing the stored request skips this widget,
                    // leaving its views as they were.
                    curData = new JourneyRequest(tempStorage.get(String.valueOf(widgetId)));
                } catch (Exception ex) {
                    continue;
                }

                // Request type 1 uses the departure board layout haf_widget; every other type uses
                // haf_widget_connection.
                int layoutId = R.layout.haf_widget_connection;
                if (curData.getRequestType() == 1) {
                    layoutId = R.layout.haf_widget;
                }

                // The progress indicator is pushed to the widget at once, before the possibly slow
                // load, and is replaced by the final views at the end of this pass.
                RemoteViews views = new RemoteViews(getPackageName(), layoutId);
                views.setViewVisibility(R.id.widget_top_update, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_top_refresh, View.GONE);
                views.setViewVisibility(R.id.widget_top_progress, View.VISIBLE);
                manager.updateAppWidget(widgetId, views);

                // Tapping the list opens TalnolorApp with the serialized request. Source 1 marks a
                // departure request, source 2 any other request, and the time and search flags are
                // set.
                Intent haf = new Intent(Intent.ACTION_MAIN);
                haf.setClass(this, TalnolorApp.class);
                Bundle data = new Bundle();
                if (curData.getRequestType() == 1) {
                    data.putInt("de.talnolor.android.source", 1);
                } else {
                    data.putInt("de.talnolor.android.source", 2);
                }
                data.putString("de.talnolor.android.requestdata", curData.serialize());
                data.putBoolean("de.talnolor.android.time", true);
                data.putBoolean("de.talnolor.android.search", true);
                haf.putExtras(data);
                haf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                haf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                haf.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                // Using widgetId as the request code keeps one PendingIntent per widget, since
                // extras alone do not make PendingIntents distinct. FLAG_CANCEL_CURRENT replaces
                // any older one so that the new extras take effect.
                views.setOnClickPendingIntent(R.id.widget_member_layout, PendingIntent.getActivity(this, widgetId, haf, PendingIntent.FLAG_CANCEL_CURRENT));

                // Tapping the header sends a "widget.online" broadcast carrying this widget's id
                // to TalnolorWidgetProvider.
                Intent forceUpdate = new Intent("widget.online");
                forceUpdate.setClass(this, TalnolorWidgetProvider.class);
                forceUpdate.putExtra("widget.appwidgetid", widgetId);
                views.setOnClickPendingIntent(R.id.widget_top_layout, PendingIntent.getBroadcast(this, widgetId, forceUpdate, PendingIntent.FLAG_CANCEL_CURRENT));

                DateTime now = new DateTime();
                // The loaders and their cache checks work from this same now value, so every part
                // of one widget's pass uses one consistent time.
                curData.setRequestTime(now);

                ConnectionList connectionList = null;

                try {
                    if (curData.getRequestType() == 1) {
                        connectionList = loadDepartureEntries(curData, now, views);
                    } else {
                        connectionList = loadConnectionEntries(curData, now, views);
                    }

                    // The header shows only the start for type 1, and start and target on two
                    // lines for type 0; any other type leaves the header text as it is.
                    if (curData.getRequestType() == 1) {
                        views.setTextViewText(R.id.widget_top_location, curData.getStartLocation().getName());
                    }
                    if (curData.getRequestType() == 0) {
                        views.setTextViewText(R.id.widget_top_location, curData.getStartLocation().getName() + "\n" + curData.getTargetLocation().getName());
                    }

                    if (connectionList != null && connectionList.getCount() >= 0) {
                        // Old rows are removed before refilling. A request type other than 0 or 1
                        // therefore ends with an empty list.
                        views.removeAllViews(R.id.widget_member_layout);
                        if (curData.getRequestType() == 1) {
                            fillDepartureList(views, connectionList);
                        }
                        if (curData.getRequestType() == 0) {
                            fillConnectionList(views, connectionList);
                        }
                    }

                    if (connectionList != null) {
                        // nextRefreshTime can throw, for example on a list it cannot index. The
                        // catch below logs the error, and the widget still receives its final
                        // views.
                        nextUpdate = Math.min(nextUpdate, nextRefreshTime(connectionList));
                    }


                } catch (Exception ex) {
                    Log.w("WIDGET LOG", "exc.");
                    ex.printStackTrace();

                }

                // Runs after both success and failure, so the progress indicator never stays
                // visible.
                views.setViewVisibility(R.id.widget_top_progress, View.GONE);
                views.setViewVisibility(R.id.widget_top_update, View.VISIBLE);
                views.setViewVisibility(R.id.widget_top_refresh, View.VISIBLE);
                manager.updateAppWidget(widgetId, views);
            }

            // five minutes after the last online update, rounded down to the full minute
            long lastUpdate = getSharedPreferences("prefer", Context.MODE_PRIVATE).getLong("lastonline", 0);
            // Worked example: a last update at 10:02:30 gives 10:07:30, which rounds down to
            // 10:07:00. With the default 0, the result lies five minutes after the epoch, so it is
            // always in the past.
            long nextLastUpdate = (lastUpdate + (5 * 60 * 1000)) / (60 * 1000) * (60 * 1000);

            // The timestamp is rewritten both when new data arrived and when the five-minute
            // window has already passed, which opens a new window for the next run.
            if (refreshPending || (nextLastUpdate < System.currentTimeMillis())) {
                SharedPreferences.Editor editor = getSharedPreferences("prefer", Context.MODE_PRIVATE).edit();
                editor.putLong("lastonline", System.currentTimeMillis());
                editor.commit();

                refreshPending = false;
            }

            // A single alarm is set for the earliest time computed over all widgets. It is skipped
            // if any exception reaches the outer catch.
            TalnolorWidgetProvider.scheduleAlarm(this, nextUpdate);
        } catch (Exception e) {
            Log.e("WIDGET LOG", "genereller fehler beim widget-update");
            e.printStackTrace();
        }
    }

    /**
     * Takes the HHMM time of the entry that findIndex picks for now, and returns one minute after
     * it today at zero seconds. Example: 1437 gives 14:38:00; if it is already 15:00, the result
     * moves to tomorrow. Calendar is lenient by default, so an hour value of 24 or more rolls over
     * into the next day.
     */
    private long nextRefreshTime(ConnectionList data) {
        int lastBatchTime = data.get(data.findIndex(new DateTime())).getTime(0);

        Calendar nextUpdate = Calendar.getInstance();
        nextUpdate.set(Calendar.HOUR_OF_DAY, lastBatchTime / 100);
        nextUpdate.set(Calendar.MINUTE, lastBatchTime % 100);
        nextUpdate.add(Calendar.MINUTE, 1);
        nextUpdate.set(Calendar.SECOND, 0);
        nextUpdate.set(Calendar.MILLISECOND, 0);

        if (nextUpdate.getTimeInMillis() < System.currentTimeMillis()) {
            nextUpdate.add(Calendar.DATE, 1);
        }

        return nextUpdate.getTimeInMillis();
    }

    /**
     * Returns cached departures, freshly fetched departures, or offline timetable data, in that
     * order of preference. It sets the header text to match the source, and returns null only if
     * building the offline data fails.
     */
    private ConnectionList loadDepartureEntries(JourneyRequest curData, DateTime now, RemoteViews views) {
        ConnectionList connectionList = null;

        long lastOnlineUpdate = getSharedPreferences("prefer", Context.MODE_PRIVATE).getLong("lastonline", 0);
        // This is the same five-minute window that updateWidgets uses. Cached bytes count only
        // while the current time is before it.
        long lastOnlineUpdateRounded = (lastOnlineUpdate + (5 * 60 * 1000)) / (60 * 1000) * (60 * 1000);


        int dataBaseIndex = -1;

        // One handler serves both paths: it decodes the cached bytes and it performs the online
        // load for curData.
        JourneyResponseHandler db = new JourneyResponseHandler(this, curData);

        RecordStoreCache tempStorage = RecordStoreCache.open(this, "widgetentries");
        byte data[] = tempStorage.get(String.valueOf(widgetId));
        // Cached bytes are used only while they exist and the window is still open; otherwise
        // dataBaseIndex stays -1 and an online load is attempted.
        if (data != null && System.currentTimeMillis() < lastOnlineUpdateRounded) {
            connectionList = db.loadJourneysFromBytes(curData, data);
            if (connectionList != null) {
                dataBaseIndex = connectionList.findIndex(now);
                if (connectionList.getCount() == 0) {
                    dataBaseIndex = -1;
                } else {
                    if (dataBaseIndex == 0) {
                        // the first cached entry only counts if it is not in the past
                        dataBaseIndex = -1;
                        // Example: at 08:15 on the same date, a first entry at 08:10 is rejected,
                        // while 08:20 or any later date is accepted.
                        int currentDate = now.getDate();
                        int currentTime = now.getTime();
                        int firstResultDate = connectionList.get(0).getDate();
                        if (firstResultDate > currentDate) {
                            dataBaseIndex = 0;
                        } else if (firstResultDate == currentDate && connectionList.get(0).getTime(0) >= currentTime) {
                            dataBaseIndex = 0;
                        }

                    }
                }
            }
        }

        boolean newDataFirstRetrieved = false;

        // Online loading is tried only when the cache is unusable or too short and the
        // device is online. The cache is too short unless more than maxWidgetLines entries remain
        // from dataBaseIndex: with 5 lines, index 3 and 8 entries, 3 + 5 >= 8 reloads. connectionList is
        // non-null whenever dataBaseIndex is not -1.
        if (dataBaseIndex == -1 || dataBaseIndex + getResources().getInteger(R.haf_maxWidgetLines.DEFAULT) >= connectionList.getCount()) {
            if (TalnolorUtils.isNetworkConnected(this)) {
                newDataFirstRetrieved = true;
                // The old cache entry is dropped before the online load, so the only bytes left
                // afterwards are those stored by onData during this load.
                tempStorage.remove(String.valueOf(widgetId));

                // Created before loading so that getRequest hands this client out during the
                // request.
                fetcher = new TalnolorHttpClient(this);
                connectionList = db.loadJourneys(this);
                if (connectionList != null && connectionList.isComplete()) {
                    UsageStats.open(this);
                    UsageStats.record(this, 2);
                    UsageStats.close();
                    newDataFirstRetrieved = true;
                }
            }
        }


        // Reached when there is no network, the fetch failed, or the list (cached or fetched) is
        // incomplete. The cache is discarded, offline data is built and the header reads OFFLINE.
        // A failure returns null, and updateWidgets then leaves the rows unfilled.
        if (connectionList == null || !connectionList.isComplete()) {
            tempStorage.remove(String.valueOf(widgetId));

            try {
                connectionList = new ConnectionList(curData, null, null, null);

                ChannelDataHolder offlineData = new ChannelDataHolder(this, curData);
                connectionList.setChannelData(offlineData);
                offlineData.refreshWith(now);

                views.setTextViewText(R.id.widget_top_update, TalnolorTexts.getText("OFFLINE"));
            } catch (Throwable ex) {
                Log.e("WIDGET LOG", "excpetion in offline widget " + widgetId);
                connectionList = null;
            }
        } else {
            // A complete list that was just fetched online sets refreshPending and shows the fetch
            // time. A complete cached list leaves the header text unchanged.
            if (newDataFirstRetrieved) {
                refreshPending = true;

                views.setTextViewText(R.id.widget_top_update, TalnolorTexts.formatClock(now));
            }
        }

        return connectionList;
    }

    /**
     * Works like loadDepartureEntries, but builds the list from a ResourceFile through
     * ServiceDaysSchedule. It uses a separate line limit, and falls back to offline data whenever
     * the result would still be too short.
     */
    private ConnectionList loadConnectionEntries(JourneyRequest curData, DateTime now, RemoteViews views) {
        ConnectionList connectionList = null;

        long lastOnlineUpdate = getSharedPreferences("prefer", Context.MODE_PRIVATE).getLong("lastonline", 0);
        long lastOnlineUpdateRounded = (lastOnlineUpdate + (5 * 60 * 1000)) / (60 * 1000) * (60 * 1000);


        int dataBaseIndex = -1;
        ResourceFile oldWidgetContent = null;

        RecordStoreCache tempStorage = RecordStoreCache.open(this, "widgetentries");
        byte data[] = tempStorage.get(String.valueOf(widgetId));
        // Any exception while parsing the cached bytes or locating the current entry leaves
        // dataBaseIndex at -1, which forces an online attempt.
        if (data != null && System.currentTimeMillis() < lastOnlineUpdateRounded) {
            try {
                oldWidgetContent = new ResourceFile(data);
                ServiceDaysSchedule con = new ServiceDaysSchedule(curData, oldWidgetContent, now);
                connectionList = new ConnectionList(curData, con, null, null);
                dataBaseIndex = connectionList.findIndex(now);
                if (dataBaseIndex == 0) {
                    // the first cached entry only counts if it is not in the past
                    dataBaseIndex = -1;
                    int currentDate = now.getDate();
                    int currentTime = now.getTime();
                    int firstResultDate = connectionList.get(0).getDate();
                    if (firstResultDate > currentDate) {
                        dataBaseIndex = 0;
                    } else if (firstResultDate == currentDate && connectionList.get(0).getTime(0) >= currentTime) {
                        dataBaseIndex = 0;
                    }

                }
            } catch (Exception ex) {
                dataBaseIndex = -1;
            }
        }


        boolean newDataFirstRetrieved = false;

        // Unlike the departure path, this test uses a strict greater-than. With 3 lines, index 2
        // and 5 entries, 2 + 3 > 5 is false, so the cache is kept.
        if (dataBaseIndex == -1 || dataBaseIndex + getResources().getInteger(R.haf_maxWidgetConLines.DEFAULT) > connectionList.getCount()) {
            if (TalnolorUtils.isNetworkConnected(this)) {
                newDataFirstRetrieved = true;
                tempStorage.remove(String.valueOf(widgetId));

                fetcher = new TalnolorHttpClient(this);
                // A null result means the fetch gave nothing usable; connectionList then keeps any
                // cached list, and dataBaseIndex is unchanged.
                oldWidgetContent = ConnectionSearchTask.fetchConnections(this, this, curData, now);
                if (oldWidgetContent != null) {
                    ServiceDaysSchedule con = new ServiceDaysSchedule(curData, oldWidgetContent, now);

                    connectionList = new ConnectionList(curData, con, null, null);
                    refreshPending = true;

                    // Fresh results start at index 0, so the check below compares the line limit
                    // with the total count.
                    dataBaseIndex = 0;
                    newDataFirstRetrieved = true;
                    UsageStats.open(this);
                    UsageStats.record(this, 1);
                    UsageStats.close();
                }
            }
        }

        // The check is repeated after fetching, so even freshly fetched data is replaced by
        // offline data if it is too short. Example: 3 lines and 2 fetched entries give 0 + 3 > 2,
        // so the widget shows OFFLINE.
        if (oldWidgetContent == null || dataBaseIndex == -1 || dataBaseIndex + getResources().getInteger(R.haf_maxWidgetConLines.DEFAULT) > connectionList.getCount()) {
            tempStorage.remove(String.valueOf(widgetId));

            // If the offline data cannot be built, connectionList keeps its earlier value and the header is
            // left unchanged.
            try {
                ChannelDataHolder offlineData = new ChannelDataHolder(this, curData);
                offlineData.refreshWith(now);
                connectionList = new ConnectionList(curData, null, offlineData, null);
                views.setTextViewText(R.id.widget_top_update, TalnolorTexts.getText("OFFLINE"));
            } catch (Throwable e) {
            }
        } else {
            if (newDataFirstRetrieved) {
                views.setTextViewText(R.id.widget_top_update, TalnolorTexts.formatClock(now));
            }
        }

        return connectionList;
    }

    /**
     * Adds at most maxEntries rows of upcoming entries and then pads with empty rows, so the list
     * always has exactly maxEntries rows.
     */
    private void fillDepartureList(RemoteViews views, ConnectionList connectionList) {
        int maxEntries = getResources().getInteger(R.haf_maxWidgetLines.DEFAULT);
        int count = 0;
        int actualCount = 0;
        // The loop stops once this many rows are shown or the list runs out, whichever comes
        // first.
        int maxIndex = Math.min(connectionList.getCount(), maxEntries);

        boolean departureView = connectionList.getRequest().isDeparture();

        int lastConnIndex = -1;

        DateTime currentTime = new DateTime();
        // The current time in minutes of the day; for example, 14:39 becomes 879.
        int currentTimeValue = currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE);
        int currentDate = currentTime.getDate();

        // Entries are scanned in list order from index 0, independent of any index found by the
        // loaders.
        while (count < maxIndex && lastConnIndex < connectionList.getCount() - 1) {
            lastConnIndex++;
            Connection con = connectionList.get(lastConnIndex);

            int sched = con.getTime(0);
            int date = con.getDate();
            // minutes of the day, shifted by a positive delay
            int modified = (sched / 100 * 60) + sched % 100;

            if (con.hasRealtime()) {
                int rt = con.getRealtimeTime(0, true);
                if (rt >= 0) {
                    // Only delays are added, never early times. Example: 1437 is 877 minutes, and
                    // with 3 minutes' delay it becomes 880, so at 14:39 (879) the entry is still
                    // shown.
                    modified += Math.max(0, StringUtils.toMinutes(StringUtils.timeDifference(rt, con.getTime(0))));
                }
            }

            // Entries from earlier dates are skipped. Entries from later dates are always shown,
            // whatever their time.
            if (date < currentDate) {
                continue;
            }

            if (modified >= currentTimeValue || date != currentDate) {
                count++;
                actualCount++;


                // Rows alternate between odd and even layouts starting with odd for row 1. Row
                // number maxEntries gets the matching last variant, and arrival boards use their
                // own layout set.
                int layoutId = R.layout.haf_widget_entry_dep_even;
                if (departureView) {
                    if (actualCount % 2 == 0) {
                        layoutId = R.layout.haf_widget_entry_dep_even;
                    } else {
                        layoutId = R.layout.haf_widget_entry_dep_odd;
                    }
                    if (count == maxEntries) {
                        if (actualCount % 2 == 0) {
                            layoutId = R.layout.haf_widget_entry_dep_even_last;
                        } else {
                            layoutId = R.layout.haf_widget_entry_dep_odd_last;
                        }
                    }
                } else {
                    if (actualCount % 2 == 0) {
                        layoutId = R.layout.haf_widget_entry_arr_even;
                    } else {
                        layoutId = R.layout.haf_widget_entry_arr_odd;
                    }
                    if (count == maxEntries) {
                        if (actualCount % 2 == 0) {
                            layoutId = R.layout.haf_widget_entry_arr_even_last;
                        } else {
                            layoutId = R.layout.haf_widget_entry_arr_odd_last;
                        }
                    }
                }

                RemoteViews remote = new RemoteViews(getPackageName(), layoutId);
                try {
                    BitmapLoader[] cellImages = new BitmapLoader[]{
                            StringUtils.createIcon(this, con, 0, true)
                    };
                    remote.setImageViewBitmap(R.id.widget_line_haf_icon, cellImages[0].getBitmap());
                    remote.setTextViewText(R.id.widget_name, con.getLineName(0));

                    // Departures are prefixed with the "TO" text and arrivals with "FROM". The
                    // direction falls back to the terminus when it is missing or "---", and the
                    // field is blank if neither is available.
                    String direction = departureView ? TalnolorTexts.getText("TO") : TalnolorTexts.getText("FROM");
                    String station = con.getDirection(0);
                    if (station == null || station.equals("---")) {
                        station = con.getTerminusName(0);
                    }
                    if (station != null && !station.equals("---")) {
                        remote.setTextViewText(R.id.widget_direction, new String(direction + " " + station).trim());
                    } else {
                        remote.setTextViewText(R.id.widget_direction, "");
                    }

                    // Integer.MIN_VALUE marks that there is no usable realtime value, which leaves
                    // the delay field blank. Punctual service shows "+0", and early service shows
                    // its own minus sign.
                    int delay = Integer.MIN_VALUE;
                    if (con.hasRealtime()) {
                        int rt = con.getRealtimeTime(0, true);
                        if (rt >= 0) {
                            delay = StringUtils.toMinutes(StringUtils.timeDifference(rt, con.getTime(0)));
                        }
                    }
                    if (delay != Integer.MIN_VALUE) {
                        if (delay >= 0) {
                            remote.setTextViewText(R.id.widget_delay, "+" + delay);
                        } else {
                            remote.setTextViewText(R.id.widget_delay, "" + delay);
                        }
                        remote.setTextColor(R.id.widget_delay, StringUtils.delayCategory(delay, true));
                    } else {
                        remote.setTextViewText(R.id.widget_delay, "");
                    }

                    int curTime = con.getTime(0);
                    // Hours are taken modulo 24, so 2510 prints as 01:10, after the departure or
                    // arrival heading text.
                    remote.setTextViewText(R.id.widget_update, String.format("%s %02d:%02d", (connectionList.getRequest().isDeparture() ? TalnolorTexts.getText("OV_HEAD_AB") : TalnolorTexts.getText("OV_HEAD_AN")), curTime / 100 % 24, curTime % 100));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each row is added to the same container that updateWidgets cleared before the
                // fill.
                views.addView(R.id.widget_member_layout, remote);
            }
        }

        // pad the list with empty rows
        while (count < maxEntries) {
            count++;
            actualCount++;
            int layoutId = R.layout.haf_widget_entry_dep_even;
            if (departureView) {
                if (actualCount % 2 == 0) {
                    layoutId = R.layout.haf_widget_entry_dep_even;
                } else {
                    layoutId = R.layout.haf_widget_entry_dep_odd;
                }
                if (count == maxEntries) {
                    if (actualCount % 2 == 0) {
                        layoutId = R.layout.haf_widget_entry_dep_even_last;
                    } else {
                        layoutId = R.layout.haf_widget_entry_dep_odd_last;
                    }
                }
            } else {
                if (actualCount % 2 == 0) {
                    layoutId = R.layout.haf_widget_entry_arr_even;
                } else {
                    layoutId = R.layout.haf_widget_entry_arr_odd;
                }
                if (count == maxEntries) {
                    if (actualCount % 2 == 0) {
                        layoutId = R.layout.haf_widget_entry_arr_even_last;
                    } else {
                        layoutId = R.layout.haf_widget_entry_arr_odd_last;
                    }
                }
            }

            RemoteViews remote = new RemoteViews(getPackageName(), layoutId);
            // Blank rows hide the icon and clear every text, so they hold no leftover content from
            // the layout.
            remote.setViewVisibility(R.id.widget_line_haf_icon, View.GONE);
            remote.setTextViewText(R.id.widget_name, "");
            remote.setTextViewText(R.id.widget_delay, "");
            remote.setTextViewText(R.id.widget_update, "");
            remote.setTextViewText(R.id.widget_direction, "");
            views.addView(R.id.widget_member_layout, remote);
        }
    }

    /**
     * Uses the same time filter as fillDepartureList, but adds one row per connection with its
     * section icons and does not pad the list.
     */
    private void fillConnectionList(RemoteViews views, ConnectionList connectionList) {
        int maxEntries = getResources().getInteger(R.haf_maxWidgetConLines.DEFAULT);
        int count = 0;
        int maxIndex = Math.min(connectionList.getCount(), maxEntries);

        int lastConnIndex = -1;

        DateTime currentTime = new DateTime();
        int currentTimeValue = currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE);
        int currentDate = currentTime.getDate();

        while (count < maxIndex && lastConnIndex < connectionList.getCount() - 1) {
            lastConnIndex++;
            Connection con = connectionList.get(lastConnIndex);

            int sched = con.getTime(0);
            int date = con.getDate();
            // minutes of the day, shifted by a positive delay
            int modified = (sched / 100 * 60) + sched % 100;

            if (con.hasRealtime()) {
                int rt = con.getRealtimeTime(0, true);
                if (rt >= 0) {
                    modified += Math.max(0, StringUtils.toMinutes(StringUtils.timeDifference(rt, con.getTime(0))));
                }
            }

            if (date < currentDate) {
                continue;
            }

            if (modified >= currentTimeValue || date != currentDate) {
                count++;

                RemoteViews remote = new RemoteViews(getPackageName(), R.layout.haf_widget_entry_conn);

                try {
                    boolean first = true;
                    int lastType = 0;
                    for (int p = 0; p < con.getSectionCount(); p++) {
                        // A section is drawn if it has type 2 or follows a drawn type 2 (or the
                        // start), so runs of other types collapse into one icon. Example: the
                        // types 1,1,2,1 draw sections 0, 2 and 3.
                        if (lastType == 2 || lastType == 0 || con.getSectionType(p) == 2) {
                            lastType = con.getSectionType(p);
                            RemoteViews elem = new RemoteViews(getPackageName(), R.layout.haf_widget_entry_conn_elem);

                            BitmapLoader[] cellImages = new BitmapLoader[]{StringUtils.createIcon(this, con, p, true)};
                            elem.setImageViewBitmap(R.id.widget_line_haf_icon, cellImages[0].getBitmap());

                            if (con.getSectionType(p) == 2) {
                                // Only the first section of type 2 gets a line name and a
                                // platform. A realtime platform other than "---" overwrites the
                                // planned one.
                                if (first) {
                                    elem.setTextViewText(R.id.widget_train_name, con.getLineName(p));
                                    if (!con.getPlannedPlatform(p).equals("---")) {
                                        String platform = TalnolorTexts.getText("PLATF");
                                        remote.setTextViewText(R.id.widget_gleis, platform + " " + con.getPlannedPlatform(p));
                                    }
                                    if (con.hasRealtime()) {
                                        String dep = con.getRealtimePlatform(p, true);
                                        if (!dep.equals("---")) {
                                            String platform = TalnolorTexts.getText("PLATF");
                                            remote.setTextViewText(R.id.widget_gleis, platform + " " + con.getRealtimePlatform(p, true));
                                        }
                                    }
                                    first = false;
                                }
                            } else {
                                elem.setTextViewText(R.id.widget_train_name, "");
                            }
                            remote.addView(R.id.widget_conn_list, elem);
                        }
                    }

                    String rtIconId = null;
                    String rtIconText = null;
                    int rtLevel = con.getRealtimeStatus();
                    // Checked in order: cancelled with alternatives, alternatives only, cancelled,
                    // then status 5 for delayed. Any other status hides the icon.
                    if (rtLevel == -2 && con.hasAlternatives()) {
                        rtIconId = "cancel";
                        rtIconText = TalnolorTexts.getText("HAS_RTINFO");
                    } else if (con.hasAlternatives()) {
                        rtIconId = "cancel";
                        rtIconText = TalnolorTexts.getText("RT_HASALT");
                    } else if (rtLevel == -2) {
                        rtIconId = "cancel";
                        rtIconText = TalnolorTexts.getText("RT_CANCEL");
                    } else if (rtLevel == 5) {
                        rtIconId = "tolate";
                        rtIconText = TalnolorTexts.getText("RT_DELAY");
                    }

                    if (rtIconText != null) {
                        BitmapLoader icon = new BitmapLoader(this, "haf_rt", rtIconId, false);
                        remote.setTextViewText(R.id.widget_rt_text, rtIconText);
                        remote.setImageViewBitmap(R.id.widget_rt_icon, icon.getBitmap());
                        remote.setViewVisibility(R.id.widget_rt_icon, View.VISIBLE);
                    } else {
                        remote.setViewVisibility(R.id.widget_rt_icon, View.GONE);
                    }

                    // delay of the first section of type 2
                    int delay = Integer.MIN_VALUE;
                    if (con.hasRealtime()) {
                        // After the loop, s equals the section count when there is no type 2
                        // section, and then no delay is shown.
                        int s = 0;
                        for (s = 0; s < con.getSectionCount(); s++) {
                            if (con.getSectionType(s) == 2) {
                                break;
                            }
                        }
                        if (s < con.getSectionCount()) {
                            int rt = con.getRealtimeTime(s, true);
                            if (rt >= 0) {
                                delay = StringUtils.toMinutes(StringUtils.timeDifference(rt, con.getTime(s)));
                            }
                        }
                    }
                    if (delay != Integer.MIN_VALUE) {
                        if (delay >= 0) {
                            remote.setTextViewText(R.id.widget_start_delay, "+" + delay);
                        } else {
                            remote.setTextViewText(R.id.widget_start_delay, "" + delay);
                        }
                        remote.setTextColor(R.id.widget_start_delay, StringUtils.delayCategory(delay, true));
                    } else {
                        remote.setTextViewText(R.id.widget_start_delay, "");
                    }

                    // The start time comes from the departure of section 0 and the end time from
                    // the arrival of the last section; both show hours modulo 24.
                    int curTime = con.getTime(0);
                    remote.setTextViewText(R.id.widget_start_time, String.format("%02d:%02d", curTime / 100 % 24, curTime % 100));

                    curTime = con.getArrivalTime(con.getSectionCount() - 1);
                    remote.setTextViewText(R.id.widget_end_time, String.format("%02d:%02d", curTime / 100 % 24, curTime % 100));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                views.addView(R.id.widget_member_layout, remote);
            }
        }
    }


    /**
     * Progress messages are ignored, because the widget has no place to show them.
     */
    @Override
    public void setMessage(String message) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onError(int errorId, String errorText) {

    }

    @Override
    public void onException(RequestException e) {

    }

    @Override
    public TalnolorHttpClient getRequest() {
        return fetcher;
    }

    @Override
    public void onData(byte[] data) {
        if (data != null) {
            RecordStoreCache tempStorage = RecordStoreCache.open(this, "widgetentries");
            tempStorage.put(String.valueOf(widgetId), data);
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public TalnolorApp getApp() {
        throw new UnsupportedOperationException("No UI Context");
    }

    @Override
    public ServerConfig getConfig() {
        return dataSource;
    }
}
