/*
 * A location callback that warns when the user is more than 1000 meters from a target point. Only
 * onUpdate acts; the other tracker callbacks are empty.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.location.Location;

import de.talnolor.android.qixxit.R;

class GuidanceLocationListener implements LocationTrackerCallback {
    final ConnectionDetailsFragment owner;
    /**
     * The target is in microdegrees. Index 0 is longitude and index 1 is latitude, as onUpdate
     * reads them.
     */
    final int[] coordinates;

    GuidanceLocationListener(ConnectionDetailsFragment owner, int[] coordinates) {
        this.owner = owner;
        this.coordinates = coordinates;
    }

    @Override
    public void onUpdate(int latitude, int longitude, float affinity) {
        float[] distance = new float[1];
        // Dividing by 1,000,000 turns microdegrees into degrees, and the distance in meters lands
        // in distance[0].
        Location.distanceBetween(((double) latitude) / 1000000.0d, ((double) longitude) / 1000000.0d, ((double) this.coordinates[1]) / 1000000.0d, ((double) this.coordinates[0]) / 1000000.0d, distance);
        // The cast truncates, so 1000.9 meters counts as 1000 and shows no dialog. A new dialog is
        // built on every update that is over the limit.
        if (((int) distance[0]) > 1000) {
            new AlertDialog.Builder(this.owner.talnolorContext.getContext()).setTitle(R.string.haf_guidance_too_far_title).setMessage(R.string.haf_guidance_too_far_question).setPositiveButton(R.string.haf_button_yes, new GuidanceDismissClickListener(this)).setNegativeButton(R.string.haf_button_no, new GuidanceCancelClickListener(this)).create().show();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onChange(int type, int position, float affinity) {
    }

    @Override
    public void onStart(int type) {
    }

    @Override
    public void onProgress(int position, int progress, float affinity) {
    }
}
