/*
 * Handles a tap on a suggestion in a station field's dropdown. The tapped location is read from
 * whichever of three adapter types backs the list. A meta location opens a detail screen. Any
 * other location is stored in the field and passed to a StationListener, and an Enter key-up is
 * then simulated.
 */
package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

class StationItemClickListener implements AdapterView.OnItemClickListener {
	final CreateAutoCompleteRunnable runnable;

	StationItemClickListener(CreateAutoCompleteRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays 0 when getHint() does not parse as an integer.
		int searchType = 0;
		LocationItem station = null;
		if (parent != null) {
			// Any other adapter type leaves station null.
			if (parent.getAdapter() instanceof LocationAdapter) {
				station = (LocationItem) ((LocationAdapter) parent.getAdapter()).getItem(position);
			} else if (parent.getAdapter() instanceof DropdownAdapter) {
				station = ((DropdownAdapter) parent.getAdapter()).getLocation(position);
			} else if (parent.getAdapter() instanceof LocationSearchAdapter) {
				LocationSearchAdapter adapter = (LocationSearchAdapter) parent.getAdapter();
				adapter.notifyWhenReady();
				station = adapter.getEntry(position);
			}
		}
		// A null or nameless location ends the click without effect.
		if (station != null && station.getName().length() > 0) {
			if (station.isMeta()) {
				try {
					searchType = Integer.parseInt(runnable.field.getHint());
				} catch (Exception e) {
				}
				StationDetailScreen screen = new StationDetailScreen(runnable.field.context, station, runnable.field,
						searchType, runnable.field.listener);
				runnable.field.context.getApp().pushPageOnCurrentStack(screen, runnable.field.listener, 7);
			} else {
				// Locations of type 98 are not saved to the registry.
				if (station.getType() != 98) {
					StationRegistry.saveStation(runnable.field.context, station);
				}
				runnable.field.setValue(station);
				if (runnable.field.listener instanceof StationListener) {
					try {
						searchType = Integer.parseInt(runnable.field.getHint());
					} catch (Exception e) {
					}
					((StationListener) runnable.field.listener).onStationChosen(station, searchType);
				}
				// 66 is KEYCODE_ENTER and 1 is ACTION_UP, so onKey completes the text, then moves
				// focus down or closes the keyboard.
				runnable.field.onKey(runnable.field.textView, 66, new KeyEvent(1, 66));
			}
		}
	}
}
