/*
 * Builds a vertical list of journey rows for one traveller, either from a Trip over an index range
 * or from the sections of a CloudTicketData JSON. populate clears earlier content, adds an
 * optional traveller header, then one hidden row per journey section; with two or more journeys it
 * also adds a visible summary row from first to last journey plus expand and collapse buttons.
 * onClick flips the expanded flag and swaps the summary row for the individual rows. A single
 * journey is shown directly without buttons.
 */
package de.talnolor.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.BookingUtils;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.TalnolorUtils;
import de.rendavia.mticket.response.ProviderConfig;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QixxitRouteViewExpandableView extends LinearLayout implements View.OnClickListener {

    private View summaryView;
    /**
     * Per-journey rows, hidden while collapsed; populate clears rather than reallocates it.
     */
    private List<View> journeyViews;
    private ImageButton expandButton, collapseButton;

    /**
     * Reset to false by populate; true means individual rows show instead of the summary.
     */
    private boolean expanded;

    public QixxitRouteViewExpandableView(Context context) {
        super(context);
        journeyViews = new LinkedList<>();
    }

    public QixxitRouteViewExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        journeyViews = new LinkedList<>();
    }

    public QixxitRouteViewExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        journeyViews = new LinkedList<>();
    }

    /**
     * from and to are inclusive section indexes used only for a trip. If both trip and ticket are
     * given, only the trip is used; if both are null, only the header, if any, is added.
     */
    public void populate(ProviderConfig routeInformation, int from, int to, Trip trip, CloudTicketData ticket, String travellerName, int travellerIndex) {
        setOrientation(VERTICAL);
        removeAllViews();
        expanded = false;
        journeyViews.clear();

        if (!TextUtils.isEmpty(travellerName)) {
            BookingUtils.addTravellerHeader(getContext(), this, travellerIndex, travellerName, routeInformation);
        }

        int connectionsCount = 0;

        // check if trip is a TALNOLOR connection or a CTicketData
        if (trip != null) { /* TALNOLOR CONNECTION */
            int firstIdx = -1, lastIdx = -1;
            // Only sections whose seventh text is JOURNEY count. Example: range 0 to 4 with
            // journeys at 1 and 3 gives firstIdx 1, lastIdx 3 and two hidden rows.
            for (int i = from; i <= to; i++) {
                if ("JOURNEY".equals(trip.getSeventhText(i))) {
                    if (firstIdx < 0) {
                        firstIdx = i;
                    }
                    connectionsCount++;
                    View v = createConnectionView(trip.getIconRes(i, true, false), trip, i, i);
                    v.setVisibility(View.GONE);
                    addView(v);
                    journeyViews.add(v);
                    lastIdx = i;
                }
            }
            // The summary spans firstIdx to lastIdx and is added after the hidden rows. Its icon
            // comes from a temporary BookingData carrying the trip and both indexes; without route
            // information no icon is set.
            if (connectionsCount > 1 && firstIdx >= 0 && lastIdx >= 0) {
                int productIcon = 0;
                if (routeInformation != null) {
                    BookingData tempData = new BookingData();
                    tempData.setPaymentInfo(trip);
                    tempData.setStatus(firstIdx);
                    tempData.setTravelerLimit(lastIdx);
                    productIcon = routeInformation.getProductIcon(null, tempData);
                }
                View v = createConnectionView(productIcon, trip, firstIdx, lastIdx);
                addView(v);
                summaryView = v;
            }
        } else if (ticket != null) { /* CTICKET CONNECTION */

            JSONObject firstJSON = null;
            JSONObject lastJSON = null;

            // A section with no readable type is skipped. The count rises before the row is built,
            // so a section whose row fails to parse still counts but adds no row.
            for (JSONObject conn : ticket.getConSections()) {
                boolean valid = false;
                try {
                    valid = "JOURNEY".equals(conn.getString("type"));
                } catch (Exception e) {/*noop*/}
                if (valid) {

                    // Keeps the first journey section, while lastJSON is overwritten each time and
                    // ends as the last.
                    firstJSON = firstJSON == null ? conn : firstJSON;

                    connectionsCount++;
                    try {
                        int iconRes = TalnolorUtils.getProductIconRes(TalnolorUtils.mapProductClass(conn.getString("classification")), false, false, false);
                        View v = createJsonConnectionView(iconRes, conn, conn);
                        v.setVisibility(View.GONE);
                        addView(v);
                        journeyViews.add(v);
                    } catch (Exception e) {/*noop*/}
                    lastJSON = conn;
                }
            }
            // Any parse failure here drops the summary row silently.
            if (connectionsCount > 1 && firstJSON != null && lastJSON != null) {
                try {
                    int productIcon = 0;
                    if (routeInformation != null) {
                        productIcon = routeInformation.getProductIcon(ticket, null);
                    }
                    View v = createJsonConnectionView(productIcon, firstJSON, lastJSON);
                    addView(v);
                    summaryView = v;
                } catch (Exception e) {/*noop*/}
            }
        }
        // the following block of code will show the expand toggle button or the (only) connection if this is just a single journey
        if (connectionsCount == 1) {
            for (View v : journeyViews) {
                v.setVisibility(View.VISIBLE);
            }
        } else if (connectionsCount > 1) {
            // Both buttons are inflated without attaching, then appended last; expand starts
            // visible and collapse hidden, matching expanded false.
            expandButton = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.haf_route_collapse_expand_button, this, false);
            expandButton.setImageResource(R.drawable.haf_arrow_edit_expand);
            expandButton.setOnClickListener(this);
            collapseButton = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.haf_route_collapse_expand_button, this, false);
            collapseButton.setImageResource(R.drawable.haf_arrow_edit_close);
            collapseButton.setVisibility(View.GONE);
            collapseButton.setOnClickListener(this);
            addView(expandButton);
            addView(collapseButton);
        }
    }

    /**
     * Departure text comes from section from, arrival text from section to, and both times from
     * the trip's date plus the start value at from or the end value at to. A zero icon keeps the
     * layout's image.
     */
    private View createConnectionView(int productIcon, Trip conn, int from, int to) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.haf_booking_consection, this, false);
        if (productIcon != 0) {
            ImageView iv = (ImageView) v.findViewById(R.id.consection_product);
            iv.setImageResource(productIcon);
        }
        ((TextView) v.findViewById(R.id.consection_departure)).setText(conn.getFirstNote(from));
        ((TextView) v.findViewById(R.id.consection_arrival)).setText(conn.getLastNote(to));
        ((TextView) v.findViewById(R.id.consection_departure_time)).setText(BookingUtils.getDateTimeFormat().format(DateTimeUtil.fromDaysAndHhmm(conn.getDate(), conn.getStartIndex(from)).toDate()));
        ((TextView) v.findViewById(R.id.consection_arrival_time)).setText(BookingUtils.getDateTimeFormat().format(DateTimeUtil.fromDaysAndHhmm(conn.getDate(), conn.getEndIndexAt(to)).toDate()));
        return v;
    }

    /**
     * Departure name from the first location of first, arrival name from the last location of
     * last; missing keys throw JSONException, which callers catch.
     */
    private View createJsonConnectionView(int productIcon, JSONObject first, JSONObject last) throws JSONException {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.haf_booking_consection, this, false);
        if (productIcon != 0) {
            ImageView iv = (ImageView) v.findViewById(R.id.consection_product);
            iv.setImageResource(productIcon);
        }
        ((TextView) v.findViewById(R.id.consection_departure)).setText(first.getJSONArray("locations").getJSONObject(0).getString("name"));
        ((TextView) v.findViewById(R.id.consection_arrival)).setText(last.getJSONArray("locations").getJSONObject(last.getJSONArray("locations").length() - 1).getString("name"));

        // dep holds year, month, day, hour and minute as integers, formatted into a compact date
        // and an H:MM time: month 3, day 7, hour 9, minute 5 give the year followed by 0307, and
        // 9:05. Locale.US keeps digits ASCII for parsing.
        JSONArray temp = first.getJSONArray("locations").getJSONObject(0).getJSONArray("dep");
        DateTimeUtil level1DateDep = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", temp.getInt(0), temp.getInt(1), temp.getInt(2)));
        int level2TimeDep = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", temp.getInt(3), temp.getInt(4)));
        ((TextView) v.findViewById(R.id.consection_departure_time)).setText(BookingUtils.getDateTimeFormat().format(DateTimeUtil.fromDaysAndHhmm(level1DateDep.getDosDate(), level2TimeDep).toDate()));

        // Arrival reads the arr array of the last location the same way.
        temp = last.getJSONArray("locations").getJSONObject((last.getJSONArray("locations").length() - 1)).getJSONArray("arr");
        DateTimeUtil level1DateArr = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", temp.getInt(0), temp.getInt(1), temp.getInt(2)));
        int level2TimeArr = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", temp.getInt(3), temp.getInt(4)));
        ((TextView) v.findViewById(R.id.consection_arrival_time)).setText(BookingUtils.getDateTimeFormat().format(DateTimeUtil.fromDaysAndHhmm(level1DateArr.getDosDate(), level2TimeArr).toDate()));

        return v;
    }

    @Override
    public void onClick(View v) {
        // Both buttons come from one layout, so either matching id flips the state.
        if ((collapseButton != null && v.getId() == collapseButton.getId()) || (expandButton != null && v.getId() == expandButton.getId())) {
            expanded = !expanded;
            if (summaryView != null) {
                summaryView.setVisibility(expanded ? GONE : VISIBLE);
            }
            if (expandButton != null) {
                expandButton.setVisibility(expanded ? GONE : VISIBLE);
            }
            if (collapseButton != null) {
                collapseButton.setVisibility(expanded ? VISIBLE : GONE);
            }
            // Individual rows toggle only when a summary row exists.
            if (journeyViews != null && summaryView != null) {
                for (View view : journeyViews) {
                    view.setVisibility(expanded ? VISIBLE : GONE);
                }
            }
        }
    }
}
