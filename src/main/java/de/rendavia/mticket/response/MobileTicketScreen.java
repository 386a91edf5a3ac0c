/*
 * Shows one stored cloud ticket: an optional route button that opens the journey's connection
 * details, a remove action, a cancellation entry when the vendor has a cancellation URL, the
 * connection and offer summary, and ticket images read from app-private files. The vendor config
 * is looked up once in the constructor from the ticket's vendor code and shared with
 * TicketStornoClickListener. Images load on view creation and again on each configuration change,
 * and TicketImageLayoutListener adds them only after layout, when the container width is known.
 * Back and removal both return to the parent screen.
 */
package de.rendavia.mticket.response;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafRadialRoute;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.framework.SpannableHafRadialRoute;
import de.talnolor.pojos.CloudTicketData;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MobileTicketScreen extends BaseScreenFragment implements ActionListener, RemoveCallback {
	/**
	 * Inflated root view; TicketImageLayoutListener uses it to unregister itself from the view
	 * tree observer.
	 */
	View screenView;

    private BaseScreenFragment parentScreen;
    private CloudTicketData ticketData;
    /**
     * Stays null when the ticket is null or the registry has no provider for the vendor code; null
     * keeps the cancellation entry hidden and leaves the order description null.
     */
    ProviderConfig vendorInfo = null;

    public MobileTicketScreen(TalnolorContext context, BaseScreenFragment parentScreen,
            CloudTicketData ticket) {
        super(context);
        this.parentScreen = parentScreen;
        this.ticketData = ticket;
        if (ticket != null) {
            vendorInfo = BookingProviderRegistry.getInstance(talnolorContext).getProvider(
                    ticket.getVendorCode());
        }
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_ticket_title);
        addMenuItem(ResponsePage.backCommand);
        // The screen is its own menu listener, so the back command added above arrives in
        // onAction.
        setMenuListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        screenView = inflater.inflate(
                R.layout.haf_qixxit_mobile_ticket_screen, container, false);
        
        Button ticketButtonRoute = (Button) screenView.findViewById(R.id.ticket_button_route);
        // Hidden by default; shown only when a stored journey exists and its route bitmap can be
        // captured.
        ticketButtonRoute.setVisibility(View.GONE);
        if (CloudAccount.getCurrentProfile().hasJourney(ticketData.getConnectionId())) {
            HafRadialRoute sfr = new SpannableHafRadialRoute(talnolorContext.getContext());
            Journey sc = CloudAccount.getCurrentProfile().getJourney(
                    ticketData.getConnectionId());
            if (sc != null) {
                sfr.setSections(sc.getSections());
                ticketButtonRoute.setOnClickListener(new TicketRouteClickListener(this, sc));
                // The sections are set on the route view first, so the captured bitmap shows this
                // journey.
                Bitmap bmp = TalnolorUtils.captureRouteBitmap(sfr);
                if (bmp != null) {
                    ticketButtonRoute.setVisibility(View.VISIBLE);
                    // place the route image in front of the button text
                    BitmapDrawable ticketRouteImage = new BitmapDrawable(
                            talnolorContext.getContext().getResources(), bmp);
                    ticketRouteImage.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                    // The image span below covers only index 0, the first of the three leading
                    // spaces, so the other two separate the image from the label, e.g. "   Show
                    // route" renders as image, two spaces, text.
                    Spannable text = new SpannableString(
                            "   "
                                    + talnolorContext
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.haf_ticket_show_route));
                    text.setSpan(new CenteredImageSpan(ticketRouteImage, 0), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ticketButtonRoute.setText(text);
                }
            }
        }
        
        // attach method operations (remove)
        screenView.findViewById(R.id.ticket_remove).setOnClickListener(
                new TicketRemoveClickListener(talnolorContext, ticketData, this, this));
        
        // show order id and vendor when the vendor provides a cancellation URL
        TextView stornoText = ((TextView) screenView.findViewById(R.id.ticket_storno_vendor));
        View storno = screenView.findViewById(R.id.ticket_storno);
        // The click listener is attached in every case; the entry is only made visible under the
        // condition below.
        storno.setOnClickListener(new TicketStornoClickListener(this));

        if (vendorInfo != null && vendorInfo.getStornoUrl() != null) {
            storno.setVisibility(View.VISIBLE);
            // Produces the order-id label, a space, the order id, three spaces and the vendor
            // label, e.g. "Order 12345   Vendor".
            stornoText.setText(talnolorContext.getContext().getResources()
                    .getString(R.string.haf_booking_order_id)
                    + " "
                    + ticketData.getOrderId() + "   " + vendorInfo.getLabel());
           
            stornoText.setVisibility(View.VISIBLE);
        }

        // attach connection and offer to ticket screen
        QixxitRouteViewExpandableView qrvev = (QixxitRouteViewExpandableView) screenView
                .findViewById(R.id.mobile_ticket_consections);
        // The null check lets layouts without this view skip the connection summary.
        if (qrvev != null) {
            String orderDescription = null;
            // The offer name is shown only when the vendor is known; otherwise the description
            // stays null.
            if (vendorInfo != null) {
                orderDescription = ticketData.getOffer().getName();
            }
            qrvev.populate(vendorInfo, 0, 0, null, ticketData, orderDescription, ticketData.getTraveler().size());
        }

        loadTicketImages();
        return screenView;
    }

    private void loadTicketImages() {
        LinearLayout ticketImages = (LinearLayout) screenView
                .findViewById(R.id.mobile_ticket_images);
        if (ticketImages != null && ticketData != null) {
            List<Bitmap> bmps = new ArrayList<Bitmap>();
            FileInputStream in = null;
            // Image files are numbered from 1 and named user id + order id + transaction number +
            // index + ".png".
            int i = 1;
            // read numbered ticket images until the next one is missing
            while (true) {
                // Any exception ends the loop, so a gap stops it: with files 1, 2 and 4 present,
                // only 1 and 2 are loaded.
                try {
                    in = talnolorContext
                            .getContext()
                            .openFileInput(
                                    CloudAccount.getCurrentProfile().getUserId()
                                            + ticketData.getOrderId()
                                            + ticketData.getTransactionNumber()
                                            + (i++) + ".png");
                    bmps.add(BitmapFactory.decodeStream(in));
                } catch (Exception ex) {
                    break;
                } finally {
                    StreamUtil.close(in);
                }
            }
            // With no images, the image list and the two surrounding views found by id are hidden.
            if (bmps.isEmpty()) {
                ticketImages.setVisibility(View.GONE);
                View ticketContainer = screenView.findViewById(R.id.haf_ticket_container);
                if (ticketContainer != null) {
                    ticketContainer.setVisibility(View.GONE);
                }
                View zackenView = screenView.findViewById(R.id.haf_ticket_zacken_bottom);
                if (zackenView != null) {
                    zackenView.setVisibility(View.GONE);
                }
            } else {
                // Clears images from an earlier load, since this runs again on each configuration
                // change and would otherwise add them twice.
                ticketImages.removeAllViews();
            }
            if (!bmps.isEmpty()) {
                // The listener adds the images once a global layout has run, because their heights
                // are scaled from the container width, which is 0 before layout.
                LayoutUtils.addAlignedLayoutListener(screenView, R.id.haf_ticket_container,
                        R.id.haf_ticket_zacken_bottom, new TicketImageLayoutListener(
                                this, ticketImages, bmps));
                // Requests a layout pass so the registered listener gets called.
                ticketImages.requestLayout();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloading rescales the images to the container's new width, for example after a
        // rotation.
        loadTicketImages();
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment source) {
        if (item == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

	@Override
	public void onRemoved() {
		// Called after the ticket is removed; it returns to the parent screen.
		talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, null, 9);
	}
}
