/*
 * Checks the locations of a journey request before a search starts, resolving each through
 * TalnolorUtils and opening a selection screen when one cannot be settled alone. The request type
 * picks the fields: train stops or the start for type 0, the start and first destination for 1, a
 * named start for 2, and the target plus via slots for every other type, type 0 included.
 * CheckTask runs resolveAndCheck in the background. A user's pick arrives in onStationChosen,
 * which stores it and posts a CheckRunnable that either checks again or calls finish to start the
 * search.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public class BookingCheckHandler implements StationListener
{
	/**
	 * Package-visible so that CheckTask can reach the app for its progress dialog.
	 */
	TalnolorContext context;
	private JourneyRequest travelData;
	/**
	 * The via slot being resolved, -1 until a via is checked; it is set before checkItem so that a
	 * pick for that via is written back into the same slot.
	 */
	private int selectedIndex = -1;
	private BaseScreenFragment screen;

	public BookingCheckHandler(TalnolorContext app, JourneyRequest objToCheck,
			BaseScreenFragment screen)
	{
		this.context = app;
		this.travelData = objToCheck;
		this.screen = screen;
	}

	/**
	 * Resolves the locations of the request. Called from a background task.
	 *
	 * @return true if at least one location needs user interaction; false if
	 *         the request object passes the check
	 */
	public boolean resolveAndCheck()
	{
		LocationItem ret = null;
		boolean interactionNeeded = false;

		// Stop i is checked with task type 10 + i, so the third stop uses 12. The first unresolved
		// stop returns at once, and later stops wait for the next check run.
		if (travelData.getRequestType() == 0)
		{
			if (travelData.getTrainStops() != null)
			{
				LocationItem[] stops = travelData.getTrainStops();
				if (stops != null)
				{
					for (int i = 0; i < stops.length; i++)
					{
						LocationItem s = stops[i];
						ret = checkItem(s, 10 + i);
						if (ret == null)
						{
							return true;
						}
						else
						{
							// keep the rank of the original stop
							ret.setRank(s.getRank());
							stops[i] = ret;
						}
					}
				}
			}
			else
			{
				if ((ret = checkItem(travelData.getStartLocation(), 1)) == null)
				{
					return true;
				}
				else
				{
					travelData.setStartLocation(ret);
				}
			}
		}

		// This chain is separate from the type-0 block, so type 0 also reaches the final branch
		// and has its target and vias checked.
		if (travelData.getRequestType() == 1)
		{
			if ((ret = checkItem(travelData.getStartLocation(), 1)) == null)
			{
				interactionNeeded = true;
			}
			else
			{
				travelData.setStartLocation(ret);

				// check the first possible destination if present
				if (travelData.getPossibleDestinations() != null
						&& travelData.getPossibleDestinations()[0] != null
						&& travelData.getPossibleDestinations()[0].getName() != null)
				{
					if ((ret = checkItem(travelData.getPossibleDestinations()[0], 20)) == null)
					{
						interactionNeeded = true;
					}
					else
					{
						// Only the resolved first entry is kept; any further destinations are
						// dropped.
						travelData.setPossibleDestinations(new LocationItem[]
						{ ret });
					}
				}
			}
		}

		else if (travelData.getRequestType() == 2)
		{
			// A missing or empty start name means no start was given, so nothing is checked.
			if (travelData.getStartLocation() != null
					&& travelData.getStartLocation().getName() != null
					&& travelData.getStartLocation().getName().length() > 0)
			{
				if ((ret = checkItem(travelData.getStartLocation(), 1)) == null)
				{
					interactionNeeded = true;
				}
				else
				{
					travelData.setStartLocation(ret);
				}
			}
		}

		else
		{
			if ((ret = checkItem(travelData.getTargetLocation(), 2)) == null)
			{
				interactionNeeded = true;
			}
			else
			{
				travelData.setTargetLocation(ret);

				// check via locations, check each via field.
				for (int viaIndex = 0; viaIndex < ConnectionRequestForm.viaCount; viaIndex++)
				{
					if (travelData.getViaLocation(viaIndex) != null)
					{
						selectedIndex = viaIndex;
						if ((ret = checkItem(travelData.getViaLocation(viaIndex), 7)) == null)
						{
							// As with train stops, an unresolved via returns at once and the later
							// vias wait.
							return true;
						}
						else
						{
							travelData.setViaLocation(viaIndex, ret);
						}
					}
				}

			}
		}

		return interactionNeeded;
	}

	/**
	 * Returns the resolved item, or null when the user must choose. A bookmarked result is matched
	 * against local connections: zero or several matches push a MapResultScreen that answers
	 * through onStationChosen, and exactly one is taken directly. An input of type 98 or a single
	 * local match is saved to StationRegistry and reported to the screen.
	 */
	private LocationItem checkItem(LocationItem locationItem, int taskType)
	{
		LocationItem ret = null;
		boolean bookmarked = locationItem.getType() == 98;

		ret = TalnolorUtils.resolveConnectionDefault(context, locationItem, screen, this, taskType);

		if (ret == null)
		{
			return null;
		}
		else
		{
			if (ret.getBookmarked())
			{
				Vector<LocationItem> stations = OfflinePlanManager
						.getLocalConnections(ret, taskType);

				if (stations.size() != 1)
				{
					// ask user by displaying a screen, end search operation
					MapResultScreen mapResult = new MapResultScreen(context, ret, this, taskType,
							screen);
					mapResult.setResults(stations);
					context.getApp().pushPageOnCurrentStack(mapResult, null, 7);
					return null;
				}
				else
				{
					// exactly one match
					ret = stations.firstElement();
					bookmarked = true;
				}
			}

			if (bookmarked)
			{
				StationRegistry.saveStation(context, ret);

				// report the resolved location to the screen
				notifyResult(ret, taskType);
			}
		}

		return ret;
	}

	/**
	 * Field codes depend on the form: a start (1) is code 1 on ConnectionRequestForm but code 2 on
	 * the other two forms, a destination (20) is code 4, and a via (7) is 700 plus the slot, so
	 * via slot 1 gives 701. Train stops notify nothing.
	 */
	private void notifyResult(LocationItem checkedItem, int theType)
	{
		switch (theType)
		{

		case 1:
		{
			if (screen instanceof ConnectionRequestForm)
			{
				try
				{
					((ConnectionRequestForm) screen).onStationChosen(checkedItem, 1);
				}
				catch (ClassCastException e)
				{
				}
			}
			else if (screen instanceof DepartureArrivalForm)
			{
				try
				{
					((DepartureArrivalForm) screen).onStationChosen(checkedItem, 2);
				}
				catch (ClassCastException e)
				{
				}
			}
			else if (screen instanceof TrainSearchForm)
			{
				try
				{
					((TrainSearchForm) screen).onStationChosen(checkedItem, 2);
				}
				catch (ClassCastException e)
				{
				}
			}
			break;
		}

		case 2:
		{
			if (screen instanceof ConnectionRequestForm)
			{
				try
				{
					ConnectionRequestForm c = (ConnectionRequestForm) screen;
					c.onStationChosen(checkedItem, 2);
				}
				catch (ClassCastException e)
				{
				}
			}
			break;
		}
		case 20:
		{
			if (screen instanceof DepartureArrivalForm)
			{
				try
				{
					DepartureArrivalForm c = (DepartureArrivalForm) screen;
					c.onStationChosen(checkedItem, 4);
				}
				catch (ClassCastException e)
				{
				}
			}
			break;
		}
		case 7:
		{
			if (screen instanceof ConnectionRequestForm)
			{
				try
				{
					ConnectionRequestForm c = (ConnectionRequestForm) screen;
					c.onStationChosen(checkedItem, selectedIndex + 700);
				}
				catch (ClassCastException e)
				{
				}
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Receives the task type given to the selection screen. The pick is stored in the matching
	 * field, then the next check runs on the UI thread.
	 */
	@Override
	public void onStationChosen(LocationItem station, int theType)
	{
		StationRegistry.saveStation(context, station);
		switch (theType)
		{

		case 1:
		{
			travelData.setStartLocation(station);
			break;
		}

		case 2:
		{
			travelData.setTargetLocation(station);
			break;
		}

		case 7:
		{
			// A chosen via is stored in the slot remembered in selectedIndex.
			travelData.setViaLocation(selectedIndex, station);
			break;
		}

		case 20:
		{
			if (travelData.getRequestType() == 0)
			{
				// train stop index 10, offset by 10
				setItemAt(theType - 10, station);
				break;
			}
			travelData.setPossibleDestinations(new LocationItem[]
			{ station });
			break;
		}

		// Train stops arrive as 10 + index, so task type 12 writes stop 2.
		default:
		{
			// train stop index, offset by 10
			setItemAt(theType - 10, station);
		}
		// end default

		}

		notifyResult(station, theType);

		// re-run the check on the UI thread
		context.getApp().runOnUiThread(new CheckRunnable(this));
	}



	/**
	 * Does nothing when the request has no stop array.
	 */
	private void setItemAt(int i, LocationItem replacement)
	{
		LocationItem[] stops = travelData.getTrainStops();
		if (stops != null)
		{
			// keep the rank of the original stop
			replacement.setRank(stops[i].getRank());
			stops[i] = replacement;
		}
	}



	/**
	 * Reached once no location still needs resolving.
	 */
	final void finish()
	{
		ConnectionSearchTask.searchJourney(context, travelData, screen);
	}

	/**
	 * Tests the same fields as resolveAndCheck with needsResolve only, so it does no lookups and
	 * opens no screens; every via slot is tested, and a null slot counts as resolved.
	 */
	public boolean needsCheck()
	{
		boolean interactionNeeded = false;

		if (travelData.getRequestType() == 0)
		{
			if (travelData.getTrainStops() != null)
			{
				LocationItem[] stops = travelData.getTrainStops();
				if (stops != null)
				{
					for (int i = 0; i < stops.length; i++)
					{
						LocationItem s = stops[i];
						if (needsResolve(s))
						{
							return true;
						}
					}
				}
			}
			else
			{
				if (needsResolve(travelData.getStartLocation()))
				{
					return true;
				}
			}
		}

		if (travelData.getRequestType() == 1)
		{
			if (needsResolve(travelData.getStartLocation()))
			{
				interactionNeeded = true;
			}
			else if (travelData.getPossibleDestinations() != null
					&& travelData.getPossibleDestinations()[0] != null
					&& travelData.getPossibleDestinations()[0].getName() != null)
			{
				if (needsResolve(travelData.getPossibleDestinations()[0]))
				{
					interactionNeeded = true;
				}
			}
		}

		else if (travelData.getRequestType() == 2)
		{
			if (travelData.getStartLocation() != null
					&& travelData.getStartLocation().getName() != null
					&& travelData.getStartLocation().getName().length() > 0)
			{
				if (needsResolve(travelData.getStartLocation()))
				{
					interactionNeeded = true;
				}
			}
		}

		else
		{
			if (needsResolve(travelData.getTargetLocation()))
			{
				interactionNeeded = true;
			}
			else
			{
				// check via locations, check each via field.
				for (int viaIndex = 0; viaIndex < ConnectionRequestForm.viaCount; viaIndex++)
				{
					{
						if (needsResolve(travelData.getViaLocation(viaIndex)))
						{
							return true;
						}
					}
				}

			}
		}

		return interactionNeeded;
	}

	/**
	 * A location needs resolving when it is bookmarked or of type 98; null never does.
	 */
	private boolean needsResolve(LocationItem loc)
	{
		return (loc != null && (loc.getBookmarked() || loc.getType() == 98));

	}

	/**
	 * True means a CheckTask was started, and that task finishes or waits for the user; false
	 * means nothing needed resolving and nothing was started.
	 */
	public boolean startCheckTask()
	{
		boolean interactionNeeded = false;
		if (needsCheck())
		{
			new CheckTask(this).execute();
			interactionNeeded = true;
		}

		return interactionNeeded;
	}

}
