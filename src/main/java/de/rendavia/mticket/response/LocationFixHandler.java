/*
 * Drives one GPS search for a GpsSearchStarter and turns the fix into a chosen station. onChange
 * keeps the most accurate candidate in the starter's attempts, tries and bestAccuracy fields. When
 * onProgress gets zero coordinates, it uses that candidate if one was stored, otherwise it retries
 * once and finally offers a retry dialog. onUpdate builds the LocationItem, dismisses the shared
 * progress dialog, hands the item to the starter's callback and stops the locator. onStart shows a
 * ConfirmDialog answered by LocationSettingsCallback, and onStop requests again only if no
 * callback has set located yet.
 */
package de.rendavia.mticket.response;

import android.util.Log;

/**
 * Handles starting, stopping and the reactions on events of the GPS search.
 */
class LocationFixHandler implements LocationTrackerCallback {
	/**
	 * located is set by onProgress, onUpdate and onStart; retried records that the single second
	 * request has been made.
	 */
	private boolean located, retried;

	final GpsSearchStarter starter;

	LocationFixHandler(final GpsSearchStarter starter) {
		this.starter = starter;
		retried = false;
		located = false;
	}

	@Override
	public void onProgress(int progressX, int progressY, float accuracy) {
		located = true;
		if (TalnolorUtils.progressDialog != null) {
			if ((progressX == 0) && (progressY == 0)) {
				if ((starter.attempts == 0) && (starter.tries == 0)) {
					if (retried) {
						// Location could not be determined
						TalnolorUtils.progressDialog.dismiss();

						MessageDialog md = new MessageDialog(starter.app,
								TalnolorTexts.getText("LOCATING_UNKNOWN"),
								TalnolorTexts.getText("GPS_NOT_POSSIBLE"),
								new LocationRetryCallback(this), 0);

						starter.app.getApp().pushDialog(md);
					} else {
						retried = true;
						starter.locator.requestLocation(20000L, Integer.MAX_VALUE,
								60000L, this);
					}
				} else {
					onUpdate(starter.attempts, starter.tries,
							starter.bestAccuracy);
				}
			} else {
				onUpdate(progressX, progressY, accuracy);
			}
		}

	}

	@Override
	public void onChange(int progressX, int progressY, float accuracy) {
		if (retried) {
			onUpdate(progressX, progressY, accuracy);
		} else {
			// Before the retry, an equal or lower accuracy value replaces the stored candidate;
			// after the retry each change is accepted at once through onUpdate.
			if (accuracy <= starter.bestAccuracy) {
				starter.attempts = progressX;
				starter.tries = progressY;
				starter.bestAccuracy = accuracy;
			}
		}
	}

	@Override
	public void onUpdate(int progressX, int progressY, float accuracy) {
		located = true;

		if (TalnolorUtils.progressDialog != null) {
			String loc = TalnolorUtils.getAddressFromLocation(starter.app,
					progressX, progressY);
			// X and Y are swapped here: for progressX 5 and progressY 7 the query ends in
			// "@X=7@Y=5", posX is 7 and posY is 5.
			LocationItem st = new LocationItem(loc, "A=2@O=" + loc + "@X="
					+ progressY + "@Y=" + progressX);
			st.setPosX(progressY);
			st.setPosY(progressX);
			st.setType(2);
			st.setFavorite(true);
			st.setSource(starter.target.getSourceName(), -1, -1);
			StationActionsScreen.lastSelectedStation = st;

			TalnolorUtils.progressDialog.dismiss();
			starter.callback.onStationChosen(st, starter.mode);
		}

		starter.locator.stop();
	}

	@Override
	public void onStart(int code) {
		located = true;

		Log.e("FEHLER", "keine ortung!");
		TalnolorUtils.progressDialog.dismiss();
		ConfirmDialog cd = new ConfirmDialog(starter.app,
				new LocationSettingsCallback(this),
				TalnolorTexts.getText("LOCATING_UNKNOWN"),
				TalnolorTexts.getText("GPS_EINST_SET"), 0,
				TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_NO"));
		starter.app.getApp().pushDialog(cd);

	}

	@Override
	public void onStop() {
		if (!located) {
			starter.locator.requestLocation(10000L, 1000, 60000L, this);
		}
	}
}
