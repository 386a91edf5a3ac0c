/*
 * Runs on the thread started by the flyout and looks up an address for the item's coordinates,
 * passing Y before X. Only a non-empty result that differs from the current-position resource
 * string is posted to the main looper, where StationNameUpdater shows it.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

class StationNameLoader implements Runnable {
	final CurrentPositionFlyout flyout;
	final HafTextView nameView;

	StationNameLoader(CurrentPositionFlyout flyout, HafTextView nameView) {
		super();
		this.flyout = flyout;
		this.nameView = nameView;
	}

	@Override
	public void run() {
		String stationName = TalnolorUtils.getAddressFromLocation(flyout.talnolorContext, flyout.content.getPosY(), flyout.content.getPosX());
		if (!TextUtils.isEmpty(stationName) && !flyout.talnolorContext.getContext().getResources().getString(R.string.haf_current_position).equals(stationName)) {
			new Handler(Looper.getMainLooper()).post(new StationNameUpdater(this, stationName));
		}
	}
}
