/*
 * Button listener that opens the system Wi-Fi settings with the context captured at construction,
 * ignoring the dialog and button arguments. ResponseErrorDialog attaches it to the no-connection
 * error.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsListener implements DialogInterface.OnClickListener {

	final Context context;

	WifiSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(settingsIntent);
	}
}
