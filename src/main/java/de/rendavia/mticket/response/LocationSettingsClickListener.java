package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The Class LocationSettingsClickListener.
 */
class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * Instantiates a new location settings click listener.
     *
     * @param shareDialog the owning share dialog
     */
    LocationSettingsClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss first, so the dialog is closed whether or not the settings screen can be opened.
        dialog.dismiss();

        // Any failure to start the settings activity is swallowed, so the click then does nothing
        // further.
        try {
            Intent myIntent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            shareDialog.host.getApp().startActivity(myIntent);
        } catch (Exception e) { // no location source settings activity found in
            // path
        }
    }
}
