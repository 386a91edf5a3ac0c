/*
 * Fills a guidance preview with one route when run, but only if the preview has a host. It shows
 * the preview, records a screen view through the preview's listener only when the preview was
 * hidden before, hands the route's sections to the radial view and tags the four buttons with the
 * route. The active flag selects between two layouts. An upcoming journey shows the minutes until
 * departure, start and close controls and the departure time. An active one shows stop and open
 * labels, hides close and shows the arrival time instead.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafGuidancePreview;
import de.talnolor.framework.HafRadialRoute;

import java.util.Calendar;

public class GuidanceRefreshTask implements Runnable {
  final HafGuidancePreview preview;
  /**
   * True when the journey is already under way; it drives every text and visibility branch below.
   */
  final boolean active;
  final Journey route;

  public GuidanceRefreshTask(HafGuidancePreview preview, boolean active, Journey route) {
    this.preview = preview;
    this.active = active;
    this.route = route;
  }

  public void run() {
    // if we actually have a host, and therefore do have data
    if (HafGuidancePreview.getHost(this.preview) != null) {
      // track the screen when the hidden preview becomes visible
      if (this.preview.getVisibility() == View.GONE &&
          HafGuidancePreview.getListener(this.preview) != null) {
        // the guidance preview is reappearing, track it again
        if (this.active) {
          HafGuidancePreview.getListener(this.preview).trackScreen(
              "QIXXIT_DE_DE_AD_Begleitung_BegleitungAktivImHintergrund",
              "QIXXIT_DE_DE_AD_Begleitung");
        } else {
          HafGuidancePreview.getListener(this.preview).trackScreen(
              "QIXXIT_DE_DE_AD_Begleitung_BevorstehendeRoute",
              "QIXXIT_DE_DE_AD_Begleitung");
        }
      }
      // Must stay after the tracking check, which reads the old visibility to detect a change from
      // hidden to shown.
      this.preview.setVisibility(View.VISIBLE);

      // radial view with route
      ((HafRadialRoute) this.preview.findViewById(R.id.haf_route_preview_radial)).
          setSections(this.route.getSections());

      // buttons
      HafGuidancePreview.getDetailsButton(this.preview).setTag(this.route);
      // Each button carries the route as its tag, like the details button above, so a click
      // handler can tell which route it belongs to.
      HafGuidancePreview.getGuidanceButton(this.preview).setTag(this.route);
      HafGuidancePreview.getCloseButton(this.preview).setTag(this.route);
      HafGuidancePreview.getShareButton(this.preview).setTag(this.route);

      if (!this.active) {
        // print in how many minutes the journey will start
        int minutes = this.route.getDepartureTime().getEpochMinutes() - new DateTimeUtil().getEpochMinutes();
        // The minutes are a difference of epoch minutes: departure 600 and now 585 give 15, which
        // fills the hint's format placeholder. A departure already past gives a negative count.
        HafGuidancePreview.getHintView(this.preview).setText(String.format(
            HafGuidancePreview.getHost(this.preview).getContext().getResources().getString(R.string.haf_guidance_hint),
            minutes));

        HafGuidancePreview.getDetailsButton(this.preview).setText(R.string.haf_conndetails_mode_details);
        HafGuidancePreview.getGuidanceButton(this.preview).setText(R.string.haf_guidance_start);
        HafGuidancePreview.getCloseButton(this.preview).setVisibility(View.VISIBLE);
      } else {
        // print hint if this journey is still active
        HafGuidancePreview.getHintView(this.preview).setText(R.string.haf_guidance_active);

        HafGuidancePreview.getDetailsButton(this.preview).setText(R.string.haf_guidance_stop);
        HafGuidancePreview.getGuidanceButton(this.preview).setText(R.string.haf_guidance_open);
        HafGuidancePreview.getCloseButton(this.preview).setVisibility(View.GONE);
      }

      // alias names
      String[] nameFrom = HafGuidancePreview.splitName(this.preview,
          this.route.getDepartureLocation());
      HafGuidancePreview.getDepartureAliasView(this.preview).setText(nameFrom[0]);
      if (this.active) {
        HafGuidancePreview.getDepartureTimeView(this.preview).setVisibility(View.GONE);
      } else {
        HafGuidancePreview.getDepartureTimeView(this.preview).setVisibility(View.VISIBLE);
        // Builds H:MM by hand, padding only the minutes: 9 h and 5 min give 9:05, and 14 h and 30
        // min give 14:30. Hours stay unpadded.
        HafGuidancePreview.getDepartureTimeView(this.preview).setText(
            this.route.getDepartureTime().getField(Calendar.HOUR_OF_DAY) +
                (this.route.getDepartureTime().getField(Calendar.MINUTE) < 10 ? ":0" : ":") +
                this.route.getDepartureTime().getField(Calendar.MINUTE));
      }

      String[] nameTo = HafGuidancePreview.splitName(this.preview,
          this.route.getArrivalLocation());
      // Only the first part of the split name is shown, as for the departure.
      HafGuidancePreview.getArrivalAliasView(this.preview).setText(nameTo[0]);
      if (this.active) {
        HafGuidancePreview.getArrivalTimeView(this.preview).setVisibility(View.VISIBLE);
        HafGuidancePreview.getArrivalTimeView(this.preview).setText(
            this.route.getArrivalTime().getField(Calendar.HOUR_OF_DAY) +
                (this.route.getArrivalTime().getField(Calendar.MINUTE) < 10 ? ":0" : ":") +
                this.route.getArrivalTime().getField(Calendar.MINUTE));
      } else {
        HafGuidancePreview.getArrivalTimeView(this.preview).setVisibility(View.GONE);
      }
    }
  }
}
