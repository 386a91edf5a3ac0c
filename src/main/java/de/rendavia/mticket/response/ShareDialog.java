package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

/**
 * Dialog for sharing the current location or a route.
 */
public class ShareDialog {

    /**
     * The host.
     */
    TalnolorContext host;

    /**
     * The adapter holding the available share options.
     */
    ShareOptionsAdapter optionsAdapter;

    /**
     * Show.
     *
     * @param host the host
     */
    public static void showShareDialog(TalnolorContext host) {
        // Location sharing needs a position first. The chooser appears only after a location
        // update arrives.
        ShareDialog shareDialog = new ShareDialog(host);
        shareDialog.checkLocationAndShare();
    }

    /**
     * Show.
     *
     * @param host         the host
     * @param routeRequest the route request
     * @param parentForm   the parent form
     */
    public static void showRouteShareDialog(TalnolorContext host, Trip routeRequest,
                                            BaseScreenFragment parentForm) {
        ShareDialog shareDialog = new ShareDialog(host);
        shareDialog.shareRoute(routeRequest, parentForm);
    }

    /**
     * Instantiates a new share dialog.
     *
     * @param host the host
     */
    private ShareDialog(TalnolorContext host) {
        this.host = host;
        // Options are built once per dialog. Apps installed later are not offered until a new
        // dialog is created.
        buildOptions();
    }

    /**
     * Builds the options.
     */
    private void buildOptions() {
        // Options are added in this order, and the adapter keeps that order as the list order.
        optionsAdapter = new ShareOptionsAdapter(this, host);

        Resources resources = host.getContext().getResources();

        // Only apps found on the device are offered. If none are found, the chooser shows just the
        // abort button.
        if (TalnolorUtils.isWhatsAppInstalled(host)) {
            optionsAdapter.addOption(resources.getString(R.string.haf_share_whatsapp),
                    TalnolorUtils.getWhatsAppIcon(host));
        }

        if (TalnolorUtils.isHangoutsInstalled(host)) {
            optionsAdapter.addOption(resources.getString(R.string.haf_share_hangout),
                    TalnolorUtils.getHangoutsIcon(host));
        }

        if (TalnolorUtils.hasMailApp(host)) {
            optionsAdapter.addOption(resources.getString(R.string.haf_share_email),
                    TalnolorUtils.getMailAppIcon(host));
        }
    }

    /**
     * Check location and share.
     */
    private void checkLocationAndShare() {
        // Either the GPS or the network provider is enough to ask for a position.
        LocationTracker tracker = LocationTracker.getInstance(host);

        if (tracker.isGpsEnabled() || tracker.isNetworkEnabled()) {
            // MapTouchListener calls shareLocation when an update arrives, and that call shows the
            // chooser.
            tracker.setCallback(new MapTouchListener(this));
            tracker.requestLastKnownLocation();
        } else {
            // With no provider enabled, the user is offered the location settings instead of a
            // share.
            AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
            builder
                    .setTitle(host.getContext().getResources().getString(R.string.haf_gps_fail_head))
                    .setMessage(
                            host.getContext().getResources().getString(R.string.haf_gps_fail_text));
            builder.setPositiveButton(host.getContext().getResources().getString(R.string.haf_button_ok),
                    new LocationSettingsClickListener(this));
            builder.setOnCancelListener(new DismissOnCancelListener(this));
            builder.create().show();
        }
    }

    /**
     * Share location.
     */
    void shareLocation(int y, int x) {
        // This is called from the location callback, so it may run some time after the dialog was
        // requested.
        createChooser(new LocationShareClickListener(this, y, x), host.getContext().getResources()
                .getString(R.string.haf_btn_share_location)).show();
    }

    /**
     * Share route.
     *
     * @param routeRequest the route request
     * @param parentForm   the parent form
     */
    private void shareRoute(Trip routeRequest, BaseScreenFragment parentForm) {
        createChooser(new RouteShareClickListener(this, routeRequest, parentForm), host
                .getContext().getResources().getString(R.string.haf_share_route)).show();
    }

    /**
     * Creates the chooser.
     *
     * @param listenter       the listenter
     * @param dialogTitelText the dialog titel text
     * @return the alert dialog
     */
    private AlertDialog createChooser(DialogInterface.OnClickListener listenter, String dialogTitelText) {
        // The location and route shares use the same chooser. Only the click listener and the
        // title differ.
        Resources resources = host.getContext().getResources();
        AlertDialog.Builder optionDialogBuilder = new AlertDialog.Builder(host.getContext());
        optionDialogBuilder.setTitle(dialogTitelText);
        optionDialogBuilder
                .setNegativeButton(resources.getString(R.string.haf_button_abort), new ShareAbortClickListener(this));
        // The listener gets the row index, and it maps that index back to a label through
        // optionsAdapter.getItem.
        optionDialogBuilder.setAdapter(optionsAdapter, listenter);
        return optionDialogBuilder.create();
    }


}
