/*
 * Checks every flag item held by Messaging against one tracking event and triggers the ones that
 * match. Page and event parameters get their keys lower-cased by Tracker and are matched together
 * with a copy of the Config parameters; with no flag items it does nothing.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class TrackingTask implements Runnable {

	final Map pageParams;
	final Map eventParams;

	TrackingTask(Map pageParams, Map eventParams) {
		this.pageParams = pageParams;
		this.eventParams = eventParams;
	}

	@Override
	public void run() {
		ArrayList<FlagItem> flagItems = Messaging.getInstance().getFlagItems();
		if (flagItems != null && flagItems.size() > 0) {
			HashMap<String, Object> trackingConfig =
					new HashMap<String, Object>(
							Config.getParameters());
			Map<String, Object> pageValues =
					Tracker.lowerCaseKeys(pageParams);
			Map<String, Object> eventValues =
					Tracker.lowerCaseKeys(eventParams);
			for (FlagItem item : flagItems) {
				if (item.matches(eventValues, pageValues,
						trackingConfig)) {
					item.trigger();
				}
			}
		}
	}
}
