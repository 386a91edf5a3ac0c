/*
 * Shows the screen after a booking, choosing texts, visible sections and the help button's target
 * by whether the booking provider's label equals ProviderConfig.hvvVendorCode. The back menu
 * command returns to the parent screen passed in. Each view lookup is guarded, so a layout without
 * one of the ids simply skips that step.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class BookingFeedbackScreen extends BaseScreenFragment implements ActionListener {

    private BaseScreenFragment parentScreen;
    private ProviderConfig booking;
    private TalnolorContext host;
    private View view;

    /**
     * booking may be null, in which case isHVV is false and the default texts are used.
     */
    public BookingFeedbackScreen(final TalnolorContext host, final BaseScreenFragment parentScreen, final ProviderConfig booking) {
        super(host);

        this.host = host;
        this.parentScreen = parentScreen;
        this.booking = booking;

        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_booking_feedback_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Resources resources = host.getContext().getResources();
        view = inflater.inflate(R.layout.haf_qixxit_after_booking_feedback_screen, container, false);

        // Compared case-insensitively, so any capitalization of the vendor code selects the
        // alternate texts.
        boolean isHVV = booking != null && booking.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode);

        View serviceTickets;
        View service;
        TextView text = (TextView) view.findViewById(R.id.book_feedback_description);
        if(text != null) {
            // Only the description string is parsed as HTML, so its markup is rendered, while the
            // other two texts are set as plain strings.
            text.setText(Html.fromHtml(resources.getString(isHVV ? R.string.haf_booking_hvv_after_feedback_title : R.string.haf_booking_after_feedback_title)));
        }

        text = (TextView) view.findViewById(R.id.book_feedback_service_contact);
        if(text != null) {
            text.setText(resources.getString(isHVV ? R.string.haf_booking_hvv_after_feedback_email_hint : R.string.haf_booking_after_feedback_email_hint));
        }

        text = (TextView) view.findViewById(R.id.book_feedback_help_btn_subline);
        if(text != null) {
            text.setText(resources.getString(isHVV ? R.string.haf_booking_hvv_after_feedback_help_btn_subline : R.string.haf_booking_after_feedback_help_btn_subline));
        }

        service = view.findViewById(R.id.book_feedback_service);
        if(service != null) {
            // Both service sections are hidden for isHVV and shown otherwise, so their visibility
            // is set explicitly either way.
            service.setVisibility(isHVV ? View.GONE : View.VISIBLE);
        }

        serviceTickets = view.findViewById(R.id.book_feedback_service_tickets);
        if(serviceTickets != null) {
            serviceTickets.setVisibility(isHVV ? View.GONE : View.VISIBLE);
        }

        Button button = (Button) view.findViewById(R.id.book_feedback_help_btn);
        if(button != null) {
            if(isHVV) {
                // Adds a right-hand icon for isHVV; otherwise the button keeps the drawables from
                // its layout.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.haf_ic_external_hvv, 0);
            }
            // The listener gets isHVV so a click opens the matching feedback web page.
            button.setOnClickListener(new FeedbackClickListener(this, resources, isHVV));
        }

        return view;
    }

    @Override
    public void onAction(final ActionItem action, final BaseScreenFragment screen) {
        if(action == ResponsePage.backCommand) {
            // The back command hands control to the parent screen captured in the constructor;
            // other actions are ignored.
            host.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

}
