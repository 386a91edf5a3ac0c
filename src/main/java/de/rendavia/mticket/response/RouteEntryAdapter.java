/*
 * Binds each journey of the user profile to a list row showing the departure time, endpoint icons,
 * names and addresses, and a grid of cloud-ticket tiles. It also handles the row's delete,
 * new-request and details buttons. getView reuses rows through RouteEntryHolder and tags each
 * button with its position, which onClick reads back to find the journey. notifyDataSetChanged
 * re-reads the profile's journeys into the list that getCount counts and toggles the owning page's
 * empty view. addTickets lays out the tiles and gives each a CloudTicketClickListener, which reads
 * screen and ownerPage from this adapter.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafRadialRoute;
import de.talnolor.framework.HafTextView;
import de.talnolor.pojos.CloudTicketData;

import java.util.List;

/**
 * List adapter for the saved journeys together with their cloud tickets
 */
public class RouteEntryAdapter extends ArrayAdapter<Journey> implements View.OnClickListener {
    /**
     * Supplies the empty view toggled in notifyDataSetChanged. ownerPage is passed to the screens
     * opened from rows and tiles and to the favourite check in iconFor.
     */
    final MyRoutesPage page;
    TalnolorContext screen;
    MyRoutesPage ownerPage;
    private Context context;
    /**
     * Source of getCount; replaced from routeData on every notifyDataSetChanged.
     */
    private List<Journey> routes;
    private UserProfile routeData;

    private List<CloudTicketData> cloudTickets;

    // Local icons
    private Bitmap unknownIcon;
    private Bitmap haltIcon;
    private Bitmap poiIcon;
    private Bitmap homeIcon;

    public RouteEntryAdapter(MyRoutesPage page, Context context, TalnolorContext screen, MyRoutesPage owner, UserProfile data,
            List routes) {
        // The superclass receives the profile's journey list, which backs getItem, while getCount
        // uses the routes field taken from the same call.
        super(context, R.layout.haf_dialog_map_elements, data.getJourneys());
        this.page = page;
        this.context = context;
        this.screen = screen;
        ownerPage = owner;
        this.routes = data.getJourneys();
        routeData = data;
        cloudTickets = routes;
        // Icons are loaded once here, so iconFor hands out the same bitmaps for every row.
        loadIcons();
    }

    @Override
    public void notifyDataSetChanged() {
        // routes is re-read after super, so later getCount calls see the profile's current journey
        // list. The empty view shows only when that list has no entries.
        super.notifyDataSetChanged();
        routes = routeData.getJourneys();
        if (routeData.getJourneys().size() > 0) {
            page.emptyView.setVisibility(View.GONE);
        } else {
            page.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        RouteEntryHolder holder;
        // A new row is inflated and its views are looked up once, then cached in a holder stored
        // as the row's tag; recycled rows reuse that holder.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.haf_myroute_list_element, parent, false);
            holder = new RouteEntryHolder();
            holder.radial = (HafRadialRoute) rowView.findViewById(R.id.haf_route_entry_radial);
            holder.departure = (HafTextView) rowView.findViewById(R.id.haf_route_entry_departure);
            holder.departureIcon = (ImageView) rowView.findViewById(R.id.haf_route_entry_departure_icon);
            holder.departureAlias = (HafTextView) rowView.findViewById(R.id.haf_route_entry_departure_alias);
            holder.departureAddress = (HafTextView) rowView.findViewById(R.id.haf_route_entry_departure_address);
            holder.arrivalIcon = (ImageView) rowView.findViewById(R.id.haf_route_entry_arrival_icon);
            holder.arrivalAlias = (HafTextView) rowView.findViewById(R.id.haf_route_entry_arrival_alias);
            holder.arrivalAddress = (HafTextView) rowView.findViewById(R.id.haf_route_entry_arrival_address);
            holder.details = rowView.findViewById(R.id.haf_route_entry_details);
            holder.delete = rowView.findViewById(R.id.haf_route_entry_delete);
            holder.newRequest = rowView.findViewById(R.id.haf_route_entry_new_request);
            holder.ticketContainer = (LinearLayout) rowView.findViewById(R.id.haf_route_ticket_container);
            rowView.setTag(holder);
        } else {
            holder = (RouteEntryHolder) rowView.getTag();
        }

        // Every row is bound on each call, since a recycled row may show this position with stale
        // data after the list changed.
        {
            Journey route = getItem(position);
            rowView.findViewById(R.id.haf_route_entry_warning).setVisibility(route.isHighlighted() ? View.VISIBLE : View.GONE);
            holder.radial.setSections(route.getSections());
            holder.departure.setText(TalnolorTexts.formatRouteDateTime(screen, route.getDepartureTime()));


            holder.departureIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), iconFor(route.getDepartureLocation())));

            String[] nameAddress = splitNameAddress(route.getDepartureLocation());
            holder.departureAlias.setText(nameAddress[0]);


            // When the name has no ", " and no address is set, splitNameAddress returns a single
            // space as the address, so trim() hides the address line. For example, "Berlin Hbf"
            // gives alias "Berlin Hbf" and a hidden address.
            if (nameAddress[1].trim().isEmpty()) {
                holder.departureAddress.setVisibility(View.GONE);
            } else {
                holder.departureAddress.setVisibility(View.VISIBLE);
            }
            holder.departureAddress.setText(nameAddress[1]);

            holder.arrivalIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), iconFor(route.getArrivalLocation())));

            nameAddress = splitNameAddress(route.getArrivalLocation());
            holder.arrivalAlias.setText(nameAddress[0]);


            if (nameAddress[1].trim().isEmpty()) {
                holder.arrivalAddress.setVisibility(View.GONE);
            } else {
                holder.arrivalAddress.setVisibility(View.VISIBLE);
            }
            holder.arrivalAddress.setText(nameAddress[1]);
            // Position tags let onClick look up this row's journey; they are set on every bind
            // because rows are recycled across positions.
            holder.details.setTag(position);
            holder.details.setOnClickListener(this);

            // Details is enabled only when the profile still holds a journey with this identifier
            // and a connection can be loaded for it.
            if (CloudAccount.getCurrentProfile().hasJourney(route.getIdentifier()) && route.loadConnection(screen) != null) {
                holder.details.setEnabled(true);
            } else {
                holder.details.setEnabled(false);
            }


            holder.delete.setTag(position);
            holder.delete.setOnClickListener(this);

            // Pinned journeys show the new-request button and a lighter departure colour, while
            // others hide it and use the darker colour. Both branches set visibility and colour,
            // so a recycled row keeps no previous state.
            if (route.isPinned()) {
                holder.newRequest.setVisibility(View.VISIBLE);
                holder.newRequest.setTag(position);
                holder.newRequest.setOnClickListener(this);
                holder.departure.setTextColor(screen.getContext().getResources().getColor(R.color.haf_sek_grey_light));
            } else {
                holder.newRequest.setVisibility(View.GONE);
                holder.departure.setTextColor(screen.getContext().getResources().getColor(R.color.haf_prim_grey_darker));
            }

            // Add cloud tickets for each Journey here
            addTickets(holder.ticketContainer, CloudAccount.getCurrentProfile().getCloudTickets(route));
        }
        // Recorded after binding.
        holder.position = position;
        return rowView;
    }

    /**
     * Returns {name, address}. A set address wins and is paired with the full name; otherwise the
     * name is split at the first ", ", so "Hauptstr. 5, Hamburg" gives {"Hauptstr. 5", "Hamburg"}.
     */
    private String[] splitNameAddress(LocationItem locBuffer) {
        String location = "";
        String name = "";
        String addr = "";
        if (locBuffer != null && locBuffer.getName() != null) {
            location = locBuffer.getName();
            name = location;
            // A single space marks a name with no address part, so the caller's trim() check hides
            // the address line.
            addr = " ";
        }

        // The test "> 0" requires at least one character before the separator, so a name starting
        // with ", " stays unsplit.
        if (location.indexOf(", ") > 0) {
            name = location.substring(0, location.indexOf(','));
            addr = location.substring(location.indexOf(", ") + 2);
        }

        String[] nameAddress = { "", "" };

        if (locBuffer.getAddress() != null) {
            nameAddress[0] = locBuffer.getName();
            nameAddress[1] = locBuffer.getAddress();
        } else {
            nameAddress[0] = name;
            nameAddress[1] = addr;
        }
        return nameAddress;
    }

    /**
     * Counts the routes field rather than the superclass list, so the row count follows the
     * refresh done in notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return routes.size();
    }

    /**
     * load icons from resources
     */
    private void loadIcons() {
        unknownIcon = new BitmapLoader(screen, "haf_ic_loc_unknown").getBitmap();
        haltIcon = new BitmapLoader(screen, "haf_ic_loc_halt").getBitmap();
        poiIcon = new BitmapLoader(screen, "haf_ic_loc_poi").getBitmap();
        homeIcon = new BitmapLoader(screen, "haf_ic_fav_home").getBitmap();

    }

    /**
     * Favourite stations get a generated title icon, and other locations are chosen by type. Type
     * 101 crops the contact photo for the location's name into a circle sized like the unknown
     * icon.
     */
    private Bitmap iconFor(LocationItem loc) {
        Bitmap bmp;
        if (FavoritesPage.isFavoriteStation(ownerPage.talnolorContext, loc)) {
            bmp = Favorite.drawableForTitle(loc.getName(), 2).getBitmap();
        } else {
            switch (loc.getType()) {
            case 1:
                bmp = haltIcon;
                break;
            case 2:
                bmp = homeIcon;
                break;
            case 3:
                bmp = poiIcon;
                break;
            case 101:
                bmp = TalnolorUtils.cropCircle(new Rect(0, 0, unknownIcon.getWidth(), unknownIcon.getHeight()),
                        ContactAccessor.getInstance().loadPhoto(context, loc.getName()));
                break;
            default:
                bmp = unknownIcon;
                break;
            }
        }

        return bmp;
    }

    @Override
    public void onClick(View v) {
        // Every button carries its row position as an Integer tag set in getView; the cast throws
        // for a view without one.
        Journey route = getItem((Integer) v.getTag());
        if (v.getId() == R.id.haf_route_entry_delete) {
            CloudAccount.getCurrentProfile().removeRoute(route);
            // Only a logged-out profile is saved here after the removal.
            if (!CloudAccount.isLoggedIn()) {
                CloudAccount.getCurrentProfile().save();
            }
            this.notifyDataSetChanged();
        } else if (v.getId() == R.id.haf_route_entry_new_request) {
            // Pushes the tabbed request view, with the first tab preset to this journey and now
            // and the second in date-range mode. It then pushes a connection overview for the same
            // request onto the current stack.
            JourneyRequest search = new JourneyRequest(route.getDepartureLocation(), route.getArrivalLocation(), new DateTimeUtil());

            ConnectionRequestScreen tab1 = new ConnectionRequestScreen(screen);
            ConnectionRequestScreen tab2 = new ConnectionRequestScreen(screen);
            tab1.setRequest(search);
            tab1.setShowNow(true);
            tab2.setDateRangeMode(true);
            RouteTabbedView tv = new RouteTabbedView(screen, new ConnectionRequestScreen[] { tab1, tab2 },
                    new String[] { screen.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(),
                            screen.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString() });
            screen.getApp().pushPage(tv, null, "connection", 12);

            screen.getApp().pushPageOnCurrentStack(new ConnectionOverviewScreen(screen, search, ownerPage), null, 7);
        } else if (v.getId() == R.id.haf_route_entry_details) {
            // Navigate to the connection details
            JourneyRequest search = new JourneyRequest(route.getDepartureLocation(), route.getArrivalLocation(), new DateTimeUtil());

            ConnectionRequestScreen tab1 = new ConnectionRequestScreen(screen);
            ConnectionRequestScreen tab2 = new ConnectionRequestScreen(screen);
            tab1.setRequest(search);
            tab1.setShowNow(true);
            tab2.setDateRangeMode(true);
            RouteTabbedView tv = new RouteTabbedView(screen, new ConnectionRequestScreen[] { tab1, tab2 },
                    new String[] { screen.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(),
                            screen.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString() });
            screen.getApp().pushPage(tv, null, "connection", 12);

            // The details page is pushed only if a connection can still be loaded; otherwise only
            // the request view has been pushed.
            Trip conn = route.loadConnection(screen);
            if (conn != null) {
                screen.getApp().pushPageOnCurrentStack(new ConnectionDetailsFragment(screen, conn, ownerPage, search, 0), null, 7);
            }
        }
    }

    // Adds one tile per cloud ticket, at most four per row; tapping a tile opens the ticket
    private void addTickets(LinearLayout holder, List<CloudTicketData> tickets) {

        // Cleared first because a recycled row keeps the tiles of the journey it showed before; an
        // empty ticket list leaves the container empty.
        holder.removeAllViews();

        int num = tickets.size();
        LinearLayout row = null;
        int columns = 1;
        for (int i = 0; i < num; i++) {
            CloudTicketData ticket = tickets.get(i);

            ProviderConfig prov = BookingProviderRegistry.getInstance(screen).getProvider(ticket.getVendorCode());

            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Columns are chosen when a row starts, from the tickets still to place: four
                // while at least four remain, otherwise the remainder. With 6 tickets, row one
                // gets 4 (6/4 = 1) and row two gets 2 (2 % 4), which uses the one-and-two-column
                // layout.
                if ((num - i) / 4 > 0) {
                    columns = 4;
                } else {
                    columns = (num - i) % 4;
                }
            }

            int resFile = R.layout.haf_qixxit_ticket_columns_1_2;

            switch (columns) {
            case 3:
                resFile = R.layout.haf_qixxit_ticket_columns_3;
                break;
            case 4:
                resFile = R.layout.haf_qixxit_ticket_columns_4;
                break;
            default:
                break;
            }

            View view = View.inflate(context, resFile, null);
            // Tiles whose vendor has no registered provider keep the bare inflated layout but are
            // still clickable.
            if (prov != null) {
                View pi = view.findViewById(R.id.ticket_bg_prod_icon);
                if (pi != null) {
                    ((ImageView) pi).setImageResource(prov.getProductIcon(ticket, null));
                }

                View vi = view.findViewById(R.id.ticket_bg_vendor_icon);
                if (vi != null) {
                    ((ImageView) vi).setImageDrawable(prov.getIcon());
                }

                View root = view.findViewById(R.id.booking_bg);
                if (root != null) {
                    root.setBackgroundColor(prov.getColor());
                }

                TextView v = (TextView) view.findViewById(R.id.ticket_bg_ticket_line_1);
                if (v != null) {
                    // Three- and four-column tiles show the generic ticket title instead of the
                    // provider's.
                    if (columns < 3) {
                        v.setText(prov.getTicketTitle());
                    } else {
                        v.setText(context.getResources().getString(R.string.haf_ticket_title));
                    }
                }

                v = (TextView) view.findViewById(R.id.ticket_bg_ticket_line_2);
                if (v != null) {
                    v.setText(ticket.getOffer().getName());
                }
            }
            view.setOnClickListener(new CloudTicketClickListener(this, ticket));
            // Zero width with equal weight 1 shares the row evenly between the tiles.
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // A row closes after every fourth tile or at the last ticket, giving tickets 0–3 and
            // 4–5 for six tickets.
            if (i == num - 1 || (i + 1) % 4 == 0) {
                // Only one ticket in this row --> add spacer views so that the single item is centered
                if (row.getChildCount() == 1) {
                    // With a weight of 0.5 on each side and 1 for the tile, the lone tile takes
                    // half the row width and sits centred.
                    row.addView(new View(context), 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                    row.addView(new View(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                }

                holder.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Reset, so the next ticket starts a new row and recomputes its column count.
                row = null;
            }
        }
    }
}
