/*
 * Puts a connection into the device calendar by one of two routes and reports the outcome through
 * an IntValueListener: 0 for failure, 1 for success, and 2 for success when the local time zone
 * offset differs between start and end. addToCalendar takes the start of the first section and the
 * end of the last section, builds a title, body and location, and hands them to a calendar app
 * through an Intent. onAction reacts to the pending ListChoiceDialog, maps the chosen name to a
 * calendar id and passes it to insertCalendarEvent, which writes the event directly through the
 * ContentResolver. That direct route reads journey, resultCallback, calendarIdsByName and
 * pendingRequest, so they must be set before a dialog action arrives.
 */
package de.rendavia.mticket.response;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import java.util.Hashtable;
import java.util.TimeZone;

public class CalendarExporter implements ActionListener {

    /**
     * Supplies the app for starting activities and the context whose ContentResolver receives
     * direct inserts.
     */
    private TalnolorContext host;
    /**
     * Base of the events URI on API levels below 14; the direct insert appends "/events" to it.
     */
    private String calendarBaseUri;
    /**
     * Maps the calendar names shown in the dialog to provider calendar ids; onAction looks it up
     * with the selected item's text.
     */
    private Hashtable<String, Integer> calendarIdsByName;
    /**
     * The dialog whose action onAction waits for; it is cleared once handled, so the dialog
     * triggers at most one insert.
     */
    private ListChoiceDialog pendingRequest;
    /**
     * Receives the 0/1/2 outcome of the direct insert route.
     */
    private IntValueListener resultCallback;
    /**
     * The connection that the direct insert route turns into an event.
     */
    private Connection journey;

    public CalendarExporter(TalnolorContext host) {
        this.host = host;
    }

    /**
     * Exports the connection without a specific section; the result arrives through
     * resultCallback.
     */
    public void addToCalendar(Connection connection, IntValueListener resultCallback) {
        this.addToCalendar(connection, null, resultCallback);
    }

    public void addToCalendar(Connection connection, Journey section,
        IntValueListener resultCallback) {
        // A null connection is reported as failure (0) at once, without building any text or
        // starting anything.
        if (connection == null) {
            resultCallback.onValue(0);
            return;
        }

        // Both ends are anchored on the connection's start day. The end uses the end time of the
        // last section, index getSectionCount() - 1, so with three sections it comes from section
        // 2.
        long startTime = DateTimeUtil.fromDaysAndHhmm(connection.getStartDay(),
            connection.getStartTime(0)).getUtcMillis();
        long endTime = DateTimeUtil.fromDaysAndHhmm(connection.getStartDay(),
            connection.getEndTime(
                connection.getSectionCount() - 1))
            .getUtcMillis();

        // The section, which is null when the two-argument overload is used, goes to the builder
        // together with the connection.
        CalendarExportHandler builder = new CalendarExportHandler(this.host, connection, section);
        // Location 0 of the connection becomes the event location.
        String locationName = connection.getLocationName(0);

        startCalendarIntent(startTime, endTime, builder.buildTitle(),
            builder.buildBody(), locationName, resultCallback);
    }

    private void startCalendarIntent(long startTime, long endTime, String title, String description,
        String locationName, IntValueListener resultCallback) {
        Intent intent;

        // Each offset is read at its own instant, so a daylight-saving change between departure
        // and arrival gives two different values. Example: with offsets of 3,600,000 ms at the
        // start and 7,200,000 ms at the end, one hour is subtracted from the start, two hours from
        // the end, and the callback later receives 2.
        TimeZone tz = TimeZone.getDefault();
        long timezoneOffsetStart = tz.getOffset(startTime);
        startTime -= timezoneOffsetStart;
        long timezoneOffsetEnd = tz.getOffset(endTime);
        endTime -= timezoneOffsetEnd;

        try {
            // From API level 14 the public CalendarContract insert action on the events URI is
            // used; older systems get an edit intent typed with the calendar event MIME type.
            if (TalnolorUtils.getSdkVersion() >= 14) {
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(Events.CONTENT_URI);
            } else {
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
            }

            // The event time zone is the device default, the same zone whose offsets were
            // subtracted above.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                .putExtra(Events.TITLE, title)
                .putExtra(Events.DESCRIPTION, description)
                .putExtra(Events.EVENT_LOCATION, locationName)
                .putExtra(Events.EVENT_TIMEZONE, tz.getID());

            // Success is reported as soon as the calendar activity starts, not when the user saves
            // the event; only a missing activity yields 0, through the catch below.
            this.host.getApp().startActivity(intent);

            // report 2 when start and end have different time zone offsets
            if (timezoneOffsetStart == timezoneOffsetEnd) {
                resultCallback.onValue(1);
            } else {
                resultCallback.onValue(2);
            }
        } catch (ActivityNotFoundException e) {
            resultCallback.onValue(0);
        }
    }

    /**
     * Negative ids, including the -1 that onAction passes when no calendar was picked, report 0
     * without touching the provider.
     */
    private void insertCalendarEvent(int calendarId) {
        if (calendarId < 0) {
            this.resultCallback.onValue(0);
            return;
        }

        // Times are derived as in addToCalendar, but from the stored journey.
        long startTime =
            DateTimeUtil.fromDaysAndHhmm(this.journey.getStartDay(),
                this.journey.getStartTime(0)).getUtcMillis();
        long endTime = DateTimeUtil.fromDaysAndHhmm(this.journey.getStartDay(),
            this.journey.getEndTime(this.journey.getSectionCount() - 1)).getUtcMillis();
        TimeZone tz = TimeZone.getDefault();
        long timezoneOffsetStart = tz.getOffset(startTime);
        startTime -= timezoneOffsetStart;
        long timezoneOffsetEnd = tz.getOffset(endTime);
        endTime -= timezoneOffsetEnd;

        // Unlike addToCalendar, no section is passed to the builder.
        CalendarExportHandler builder = new CalendarExportHandler(this.host, this.journey);
        String body = builder.buildBody();
        String locationName = this.journey.getLocationName(0);
        String title = builder.buildTitle();

        String calendarsUrl, eventTimeZoneKeyword, calendarIdKeyword, eventTitleKeyword;
        String allDayKeyword, startTimeKeyword, endTimeKeyword, descriptionKeyword;
        String locationKeyword, hasAlarmKeyword;
        try {
            Class eventsClass;
            // On API level 14 and up, the events URI and column names are read from
            // CalendarContract.Events by reflection; below that, the base URI and literal legacy
            // column names are used.
            if (TalnolorUtils.getSdkVersion() >= 14) {
                eventsClass = Class.forName("android.provider.CalendarContract$Events");

                calendarsUrl = ((Uri) eventsClass.getField("CONTENT_URI").get(null))
                    .toString();

                eventTimeZoneKeyword = (String) eventsClass.getField("EVENT_TIMEZONE").get(null);
                calendarIdKeyword = (String) eventsClass.getField("CALENDAR_ID").get(null);
                eventTitleKeyword = (String) eventsClass.getField("TITLE").get(null);
                allDayKeyword = (String) eventsClass.getField("ALL_DAY").get(null);
                startTimeKeyword = (String) eventsClass.getField("DTSTART").get(null);
                endTimeKeyword = (String) eventsClass.getField("DTEND").get(null);
                descriptionKeyword = (String) eventsClass.getField("DESCRIPTION").get(null);
                locationKeyword = (String) eventsClass.getField("EVENT_LOCATION").get(null);
                hasAlarmKeyword = (String) eventsClass.getField("HAS_ALARM").get(null);
            } else {
                calendarsUrl = this.calendarBaseUri + "/events";

                eventTimeZoneKeyword = "eventTimezone";
                calendarIdKeyword = "calendar_id";
                eventTitleKeyword = "title";
                allDayKeyword = "allDay";
                startTimeKeyword = "dtstart";
                endTimeKeyword = "dtend";
                descriptionKeyword = "description";
                locationKeyword = "eventLocation";
                hasAlarmKeyword = "hasAlarm";
            }

            Uri result;
            ContentResolver resolver = this.host.getContext().getContentResolver();
            ContentValues evt = new ContentValues();
            // The event zone is fixed to GMT, while start and end hold the offset-shifted times
            // computed above.
            evt.put(eventTimeZoneKeyword, "GMT");
            evt.put(calendarIdKeyword, calendarId);
            evt.put(eventTitleKeyword, title);
            evt.put(allDayKeyword, 0);
            evt.put(startTimeKeyword, startTime);
            evt.put(endTimeKeyword, endTime);
            evt.put(descriptionKeyword, body);
            evt.put(locationKeyword, locationName);
            // Transparency and visibility are written only for the pre-14 provider.
            if (TalnolorUtils.getSdkVersion() < 14) {
                evt.put("transparency", 0);
                evt.put("visibility", 0);
            }
            evt.put(hasAlarmKeyword, 0);

            // A null URI from the insert means nothing was stored, and it is reported as 0.
            result = resolver.insert(Uri.parse(calendarsUrl), evt);

            if (result == null) {
                this.resultCallback.onValue(0);
                return;
            }
        } catch (Exception e) {
            this.resultCallback.onValue(0);
            return;
        }

        // report 2 when start and end have different time zone offsets
        if (timezoneOffsetStart == timezoneOffsetEnd) {
            this.resultCallback.onValue(1);
        } else {
            this.resultCallback.onValue(2);
        }
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        // Only actions whose source is the pending dialog are handled; all other sources are
        // ignored.
        if (source == this.pendingRequest) {

            int calendarId = -1;
            // For NO_SELECTION, the selected item's text is looked up in calendarIdsByName. For
            // any other action calendarId stays -1, which insertCalendarEvent reports as 0.
            if (action == ListChoiceDialog.NO_SELECTION) {
                int selectedIndex = this.pendingRequest.getSelectedIndex();
                String name = this.pendingRequest.getItem(selectedIndex);
                calendarId = this.calendarIdsByName.get(name).intValue();
            }
            // The request is cleared before inserting, so a later action from the same dialog no
            // longer matches.
            this.pendingRequest = null;

            insertCalendarEvent(calendarId);
        }
    }
}
