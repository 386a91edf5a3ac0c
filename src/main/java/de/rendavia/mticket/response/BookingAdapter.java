/*
 * Binds each booked ticket to a list row. getView inflates a row once, caches its children in a
 * BookingViewHolder kept as the row's tag, and rebinds every child on each call. The ticket's
 * vendor code picks the provider colour and label and, together with the page's current flag,
 * decides which buttons show. The route button depends on a journey saved in the current profile,
 * and formatValidity builds the date line.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafRadialRoute;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.framework.SpannableHafRadialRoute;
import de.talnolor.pojos.CloudTicketData;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

class BookingAdapter extends ArrayAdapter<CloudTicketData> {

    final MyBookingsPage parent;

	public BookingAdapter(MyBookingsPage parent, TalnolorContext context,
			List<CloudTicketData> list) {
		super(context.getContext(), R.layout.haf_view_my_booking_entry, list);
		this.parent = parent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		BookingViewHolder holder;
		
		// With no row to recycle, inflate one and look up its children once; otherwise reuse the
		// holder stored in the tag.
		if (v==null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.haf_view_my_booking_entry, parent, false);
			holder = new BookingViewHolder(this.parent);
			holder.background = v.findViewById(R.id.booking_bg);
			holder.connectionsView = (QixxitRouteViewExpandableView) v.findViewById(R.id.booking_consections);
			holder.validationText = (TextView) v.findViewById(R.id.booking_validation);
			holder.ticketButton = (Button) v.findViewById(R.id.booking_button_ticket);
			holder.routeButton = (Button) v.findViewById(R.id.booking_button_route);
			holder.deleteButton = (Button) v.findViewById(R.id.booking_button_delete);
			v.setTag(holder);
		} else {
			holder = (BookingViewHolder) v.getTag();
		}
		
		CloudTicketData ticketData = getItem(position);
		
		// An unregistered vendor code leaves bgtext null and the background colour untouched.
		ProviderConfig provider = BookingProviderRegistry.getInstance(this.parent.talnolorContext).getProvider(ticketData.getVendorCode());
		String bgtext = null;
		if (provider!=null) {
			holder.background.setBackgroundColor(provider.getColor());
			bgtext = ticketData.getOffer().getName();
			if (ticketData.isWithReservation()) {
				bgtext += this.parent.talnolorContext.getContext().getResources().getString(R.string.haf_reservation_addon);
			}
		}
		if (holder.connectionsView!=null) {
			holder.connectionsView.populate(provider, 0, 0, null, ticketData, bgtext, ticketData.getTraveler().size());
		}

		
		String validityText = formatValidity(ticketData);
		holder.validationText.setText(validityText);
		// A null from formatValidity counts as empty, so the line turns INVISIBLE but keeps its
		// layout space.
		holder.validationText.setVisibility(TextUtils.isEmpty(validityText) ? View.INVISIBLE : View.VISIBLE);
		
		// Buttons start hidden because a recycled row may still show one from an earlier ticket.
		// For hvvVendorCode tickets the show button needs the current flag set and the delete
		// button needs it clear, so exactly one of them appears; other vendors always get the show
		// button only.
		holder.ticketButton.setVisibility(View.GONE);
		if (!ProviderConfig.hvvVendorCode.equals(ticketData.getVendorCode()) || this.parent.current) {
			holder.ticketButton.setVisibility(View.VISIBLE);
			// The span covers index 0 only, so the icon replaces the first of the three leading
			// spaces and the other two pad it from the label.
			Spannable sp = new SpannableString("   " + getContext().getResources().getString(R.string.haf_ticket_show));
			Drawable ic = getContext().getResources().getDrawable(R.drawable.haf_ic_openticket);
			ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
			sp.setSpan(new CenteredImageSpan(ic, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.ticketButton.setText(sp);
			holder.ticketButton.setOnClickListener(new TicketClickListener(this.parent, ticketData));
		}

		holder.routeButton.setVisibility(View.GONE);
		// The button shows only if the journey is found and a bitmap can be drawn from an
		// off-screen route view of its sections; that bitmap becomes the inline icon.
		if (CloudAccount.getCurrentProfile().hasJourney(ticketData.getConnectionId())) {
			HafRadialRoute routeView = new SpannableHafRadialRoute(this.parent.talnolorContext.getContext());
			Journey journey = CloudAccount.getCurrentProfile().getJourney(getItem(position).getConnectionId());
			if (journey!=null) {
				routeView.setSections(journey.getSections());
				holder.routeButton.setOnClickListener(new RouteClickListener(this.parent, journey));
				Bitmap route = TalnolorUtils.captureRouteBitmap(routeView);
				if (route!=null) {
					holder.routeButton.setVisibility(View.VISIBLE);
					BitmapDrawable bd = new BitmapDrawable(this.parent.talnolorContext.getContext().getResources(), route);
					bd.setBounds(0, 0, route.getWidth(), route.getHeight());
					Spannable sp = new SpannableString("   " + getContext().getResources().getString(R.string.haf_my_bookings_route_button));
					sp.setSpan(new CenteredImageSpan(bd, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.routeButton.setText(sp);
				}
			}
		}
		
		holder.deleteButton.setVisibility(View.GONE);
		if (!this.parent.current && ProviderConfig.hvvVendorCode.equals(ticketData.getVendorCode())) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			Spannable sp = new SpannableString("   " + getContext().getResources().getString(R.string.haf_delete));
			Drawable ic = getContext().getResources().getDrawable(R.drawable.haf_ic_deleteticket);
			ic.setBounds(0, 0, ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
			sp.setSpan(new CenteredImageSpan(ic, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.deleteButton.setText(sp);
			holder.deleteButton.setOnClickListener(new TicketRemoveClickListener(this.parent.talnolorContext, ticketData, null, this.parent));
		}
		
		return v;
	}
	
	/**
	 * Returns the single-date message when both ends share a getDosDate value and the span message
	 * otherwise, or null when any step throws, for example on a ticket without sections.
	 */
	private String formatValidity(CloudTicketData ticket) {
		String str = null;
		try {
			DateTimeUtil from = null;
			DateTimeUtil to = null;
			
			// Both ISO fields must be non-empty to be used; a missing field or a null parse makes
			// that end fall back to the sections.
			if (!TextUtils.isEmpty(ticket.getValidFrom()) && !TextUtils.isEmpty(ticket.getValidTo())) {
				from = BookingUtils.parseIsoDate(ticket.getValidFrom());
				to = BookingUtils.parseIsoDate(ticket.getValidTo());
			}
			
			if (from==null) {
				// Start: the dep array of the first location in the first section, its first three
				// integers joined with the last two zero-padded, so 7 becomes 07.
				JSONArray dep = ticket.getConSections().get(0).getJSONArray("locations").getJSONObject(0).getJSONArray("dep");
				from = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", dep.getInt(0), dep.getInt(1), dep.getInt(2)));
			}
			
			if (to==null) {
				// End: the arr array of the last location in the last section, formatted the same
				// way.
				JSONArray arrLocs = ticket.getConSections().get(ticket.getConSections().size()-1).getJSONArray("locations");
				JSONArray arr = arrLocs.getJSONObject(arrLocs.length()-1).getJSONArray("arr");
				to = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", arr.getInt(0), arr.getInt(1), arr.getInt(2)));
			}
			Resources res = this.parent.talnolorContext.getContext().getResources();
			if (from.getDosDate()==to.getDosDate()) {
				str = res.getString(R.string.haf_my_bookings_valid_at, BookingUtils.getDateFormat().format(from.toDate()));
			} else {
				str = res.getString(R.string.haf_my_bookings_valid_span, BookingUtils.getDateFormat().format(from.toDate()), BookingUtils.getDateFormat().format(to.toDate()));
			}
		} catch(Exception e) {
			// no validity text is shown then
		}
		return str;
	}
}
