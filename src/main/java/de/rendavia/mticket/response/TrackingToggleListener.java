/*
 * Passes a tracking toggle's new checked state to the matching tracker's onSessionChanged,
 * choosing the tracker by the button's view id. A tracker that is null, or any other button id, is
 * ignored. A single instance is shared by both toggles in LegalNoticeScreen.
 */
package de.rendavia.mticket.response;

import android.widget.CompoundButton;

import de.talnolor.android.qixxit.R;

class TrackingToggleListener implements CompoundButton.OnCheckedChangeListener {
    final TrackingListener adobeOptOut;
    final TrackingListener adjustOptOut;
    final LegalNoticeScreen owner;

    TrackingToggleListener(LegalNoticeScreen owner,
                           TrackingListener adobeOptOut,
                           TrackingListener adjustOptOut) {
        this.owner = owner;
        this.adobeOptOut = adobeOptOut;
        this.adjustOptOut = adjustOptOut;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Checked means tracking is on, matching how LegalNoticeScreen sets the toggle from
        // isTracking.
        if (R.id.haf_legal_track_opt_out_adobe_toggle == view.getId()
                && adobeOptOut != null) {
            adobeOptOut.onSessionChanged(isChecked);
        } else if (R.id.haf_legal_track_opt_out_adjust_toggle == view.getId()
                && adjustOptOut != null) {
            adjustOptOut.onSessionChanged(isChecked);
        }
    }
}
