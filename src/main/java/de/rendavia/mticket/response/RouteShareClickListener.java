/*
 * Turns a trip into a share link and message, then sends them through the option the user picks.
 * The constructor builds one query string, with start parameters prefixed S and destination
 * parameters prefixed Z, and lets UrlBuilder add the language. It then picks a "now" or "future"
 * message depending on whether the current time lies inside the trip. onClick sends that text to
 * WhatsApp or Hangouts, but for email it opens an EmailSharePage with the trip and parent form
 * instead of using the prepared text.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

import java.net.URLEncoder;

/**
 * The Class RouteShareClickListener.
 */
class RouteShareClickListener implements DialogInterface.OnClickListener {

    /**
     * The route.
     */
    private Trip route;

    /**
     * The parent form.
     */
    private BaseScreenFragment parentForm;

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * The share text.
     */
    private String shareText;

    /**
     * Instantiates a new route share click listener.
     *
     * @param shareDialog the owning share dialog
     * @param routeData   the route data
     * @param screenPanel the screen panel
     */
    public RouteShareClickListener(ShareDialog shareDialog, Trip routeData,
                                   BaseScreenFragment screenPanel) {
        this.shareDialog = shareDialog;
        this.parentForm = screenPanel;
        this.route = routeData;

        StringBuilder string = new StringBuilder();
        string.append(shareDialog.host.getConfig().getValue("SHARING_URI"));
        string.append("&tpl=route");
        // The loop makes two passes. With i == 0 it takes the flags and note of the first segment
        // under prefix S; with i == 1 it takes those of the last segment (segment count minus one)
        // under prefix Z.
        for (int i = 0; i < 2; i++) {
            int coords[];

            if (i == 0) {
                coords = routeData.getFirstFlags(0);
            } else {
                coords = routeData.getLastFlags(routeData.getSegmentCount() - 1);
            }

            char destination = (i == 0) ? 'S' : 'Z';

            String destName = i == 0 ? routeData.getFirstNote(0) : routeData
                    .getLastNote(routeData.getSegmentCount() - 1);

            // With at least two coordinates the encoded name follows NAME. For example, coords
            // {123, 456} on the first pass give "&SX=123&SY=456&SKOORD=1&SNAME=". Otherwise only
            // "&S=" is written, and the name alone identifies the point.
            if (coords != null && coords.length > 1) {
                string.append("&" + destination + "X=" + coords[0]);
                string.append("&" + destination + "Y=" + coords[1]);
                string.append("&" + destination + "KOORD=1");
                string.append("&" + destination + "NAME=");
            } else {
                string.append("&" + destination + "=");
            }

            // If encoding the name throws any exception, the bare prefix letter (S or Z) is used
            // as the value, so the parameter is never left without one.
            try {
                string.append(URLEncoder.encode(destName, "UTF-8"));
            } catch (Exception ex) {
                string.append(destination);
            }
        }

        final String shareLink = UrlBuilder.applyLanguage(shareDialog.host, string
                .toString());

        Resources res = shareDialog.host.getContext().getResources();

        // Only the future template carries the formatted start time of the first segment. Both
        // templates use the first and last notes and the link.
        if (isRouteCurrent(routeData)) { // now
            shareText = res.getString(R.string.haf_share_route_body_now,
                    routeData.getFirstNote(0), routeData
                            .getLastNote(routeData.getSegmentCount() - 1), shareLink);
        } else { // future
            shareText = res
                    .getString(
                            R.string.haf_share_route_body_future,
                            "" + TalnolorTexts.formatTimeValue(routeData.getStartIndex(0), false),
                            routeData.getFirstNote(0),
                            routeData.getLastNote(routeData.getSegmentCount() - 1),
                            shareLink);
        }
    }

    /**
     * Checks if is route current.
     *
     * @param routeRequest the route request
     * @return true, if is route current
     */
    private boolean isRouteCurrent(Trip routeRequest) {

        // routeDateStart is taken from the last segment's boundary value, falling back to
        // getEndIndexAt when that value is negative. The first segment is handled the same way,
        // with getStartIndex as the fallback. Both values are combined with the trip's date.
        int last = routeRequest.getBoundaryValue(
                routeRequest.getSegmentCount() - 1, false);
        if (last < 0)
            last = routeRequest.getEndIndexAt(routeRequest.getSegmentCount() - 1);
        long routeDateStart = DateTimeUtil.fromDaysAndHhmm(routeRequest.getDate(), last).getUtcMillis();

        int first = routeRequest.getBoundaryValue(0, true);
        if (first < 0)
            first = routeRequest.getStartIndex(0);
        long routeDateDepart = DateTimeUtil.fromDaysAndHhmm(routeRequest.getDate(), first).getUtcMillis();


        long currentDate = new DateTimeUtil().getUtcMillis();

        // Both comparisons are strict: the route counts as current only after departure and before
        // the last-segment time. At either exact moment it is treated as future.
        return currentDate > routeDateDepart && currentDate < routeDateStart;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Resources res = this.shareDialog.host.getContext().getResources();
        String choice = shareDialog.optionsAdapter.getItem(which).toString();

        if (choice.equals(res.getString(R.string.haf_share_whatsapp))) {
            TalnolorUtils.shareViaWhatsApp(this.shareDialog.host, shareText);
        } else if (choice.equals(res.getString(R.string.haf_share_hangout))) {
            TalnolorUtils.shareViaHangouts(this.shareDialog.host, shareText);
        } else if (choice.equals(res.getString(R.string.haf_share_email))) {
            shareDialog.host.getApp().pushPageOnCurrentStack(
                    new EmailSharePage(shareDialog.host, parentForm, route),
                    parentForm, 7);
        }
    }
}
