/*
 * Adapts one result section from any of three sources into a Connection, which
 * RouteDataProvider.getSection returns, by copying values out in the constructors. Leg handles
 * fill the times, a title and one detail per stop. Offline stop lists and route plans fill a
 * single detail, a day derived from the request date, and display text that buildTextLines builds
 * from the section's transfer. Time, stop and station references are released once their values
 * are read. The getters read only the stored fields and the detail list; the first and last items
 * use the stored first and last times.
 */
package de.rendavia.mticket.response;

import android.util.Log;

import java.util.ArrayList;

/**
 * Wrapper class for loading the values of a section
 */
public class TripSectionAdapter extends Connection {
	/**
	 * Leg handles give one detail per non-null stop. The other two sources give exactly one
	 * detail, and addEntry in buildTextLines writes into it.
	 */
	ArrayList<ConnectionDetail> items;
	/**
	 * This stays null when the transfer is inactive or its leg is not ready, and the text-line
	 * getters then act as if there were no lines.
	 */
	private String[] textLines;
	private int position;

	/**
	 * begins by loading values of the section
	 * 
	 * @param handle
	 *            a reference to the section
	 * @param position
	 *            - the index of this section
	 */
	public TripSectionAdapter(LegRef handle, int position) {
		super();
		this.position = position;
		TimeRef timeRef = handle.getTime();
		days = DataConverter.dateToInt(timeRef);
		timeRef.release();
		TimeSlot common = handle.getStart();
		// Negative start values are clamped, so a converted -5 becomes 0, while the end and via
		// times are stored as converted.
		minValue = Math.max(0, DataConverter.timeToInt(common));
		common.release();
		maxValue = (int) handle.getDuration();
		common = handle.getEnd();
		lastValue = DataConverter.timeToInt(common);
		common.release();
		// The common variable is reused for each slot, and each slot is released before the next
		// is fetched.
		common = handle.getVia();
		firstValue = DataConverter.timeToInt(common);
		common.release();

		// Both loaders read from the handle, which getSection releases only after this constructor
		// returns.
		loadTitle(handle);
		loadStops(handle);

	}

	public TripSectionAdapter(JourneyStops handle, int position, DateTimeUtil requestTime) {
		super();
		this.position = position;
		// One time slot supplies both the first and the last time. For example, a converted 2530
		// adds 2530 / 2400 = 1 to the request date, while 1200 adds 0.
		TimeSlot useTime = handle.getTimeSlot(position);
		int tempTime = DataConverter.timeToInt(useTime);
		useTime.release();
		days = requestTime.getDosDate() + tempTime / 2400;
		firstValue = tempTime;
		lastValue = firstValue;
		// Title and items must be set before buildTextLines, which compares against getTitle and
		// adds entries to items.get(0).
		title = "";
		items = new ArrayList<>();
		items.add(new ConnectionDetail(handle, position));
		Transfer seg = handle.getTransfer(position);
		buildTextLines(seg);
		seg.release();
	}

	public TripSectionAdapter(RoutePlan handle, int position, DateTimeUtil requestTime) {
		super();
		this.position = position;
		title = DataConverter.unwrapText(handle.getFarthest(position));
		items = new ArrayList<>();
		// A missing request time is passed on as a flag, and the day is not set here.
		items.add(new ConnectionDetail(handle, position, requestTime == null));
		// This reads the detail added just above, so items must be filled before this line.
		firstValue = items.get(0).getFirstLegEnd();
		lastValue = firstValue;

		if (requestTime != null) {
			int dosTime = requestTime.getDosDate();
			days = dosTime + this.lastValue / 2400;
		}

		Transfer seg = handle.getTransferAt(position);
		buildTextLines(seg);
		seg.release();
	}

	private void buildTextLines(Transfer seg) {
		// An inactive transfer, or a leg that is not ready, leaves textLines null.
		if (seg.isActive()) {
			Leg leg = new Leg(seg);
			if (leg.isReady()) {
				// One line is made per index the leg reports; an index of 0 gives an empty array.
				textLines = new String[leg.getIndex()];
				// These one-element arrays are out-parameters that matches and matchesAny fill
				// with segment indices.
				int[] fromSegment = new int[1];
				int[] toSegment = new int[1];
				for (int i = 0; i < textLines.length; i++) {
					StringBuilder builder = new StringBuilder();
					if (leg.matches(i, fromSegment, toSegment)) {
						SectionRef fromSection = leg.getSegment(fromSegment[0]);
						SectionRef toSection = leg.getSegment(toSegment[0]);
						// A station prefix is written only when both sections are valid and the
						// range does not span the whole leg. With getSize() 4, the range 0..3 gets
						// no prefix, while 1..3 gives "From --> To: ".
						if (fromSection.isValid()
								&& toSection.isValid()
								&& !(fromSegment[0] == 0 && toSegment[0] == leg
										.getSize() - 1)) {
							CodeRef station = fromSection.getStation();
							builder.append(DataConverter.fromRecord(station)
									.getName());
							station.release();
							// A range within one segment shows only the from station.
							if (fromSegment[0] != toSegment[0]) {
								builder.append(" --> ");
								station = toSection.getStation();
								builder.append(DataConverter.fromRecord(station)
										.getName());
								station.release();
							}
							builder.append(": ");
						}
						// Both sections are released whether or not they were valid.
						fromSection.release();
						toSection.release();
					}
					Place from = leg.getFrom(i);
					// A free place adds its text to the line; any other place is only released.
					if (from.isFree()) {
						builder.append(DataConverter.unwrapText(from));
					} else {
						from.release();
					}
					textLines[i] = builder.toString();
				}
				// The second pass adds one entry per index below getCount. An index is skipped,
				// after releasing both places, when either its to place or its via place is not
				// free.
				int c = leg.getCount();
				for (int i = 0; i < c; i++) {
					Place to = leg.getTo(i);
					Place via = leg.getVia(i);
					if (!to.isFree() || !via.isFree()) {
						to.release();
						via.release();
						continue;
					}
					StringBuilder builder = new StringBuilder();
					builder.append(DataConverter.unwrapText(via));
					Place common = leg.getNext(i);
					// The next place is appended only when it is free and not open.
					if (!common.isFree() || common.isOpen()) {
						common.release();
					} else {
						String value = DataConverter.unwrapText(common);
						// Both calling constructors set title before buildTextLines, so a next
						// place equal to the section's own title is not repeated.
						if (!value.equals(getTitle())) {
							builder.append(", ");
							builder.append(value);
						}
					}
					if (leg.matchesAny(i, fromSegment, toSegment)) {
						// If one side comes back as -1, it copies the other, so (-1, 3) becomes
						// (3, 3). A pair that is -1 on both sides adds no stations.
						if (fromSegment[0] == -1) {
							fromSegment[0] = toSegment[0];
						}
						if (toSegment[0] == -1) {
							toSegment[0] = fromSegment[0];
						}
						if (fromSegment[0] != -1
								&& toSegment[0] != -1
								&& !(fromSegment[0] == 0 && toSegment[0] == leg
										.getSize() - 1)) {
							SectionRef fromSection = leg
									.getSegment(fromSegment[0]);
							SectionRef toSection = leg.getSegment(toSegment[0]);
							if (fromSection.isValid() && toSection.isValid()) {
								builder.append(", ");
								CodeRef station = fromSection.getStation();
								builder.append(DataConverter.fromRecord(station)
										.getName());
								station.release();
								if (fromSegment[0] != toSegment[0]) {
									builder.append(" --> ");
									station = toSection.getStation();
									builder.append(DataConverter
											.fromRecord(station).getName());
									station.release();
								}
							}
							fromSection.release();
							toSection.release();

						}
					}
					// Each accepted index becomes an entry on the single detail, holding the to
					// text and the built description.
					items.get(0).addEntry(0, i, DataConverter.unwrapText(to), builder.toString());
				}
			}
			// The leg is released only after both passes, because each pass reads from it.
			leg.release();
		}
	}

	/**
	 * Only type-2 details get sections and coordinates applied. When both boundary indices are
	 * known, the first is stored one higher and the last one lower, so 2 and 7 become 3 and 6.
	 */
	public void updateSections(TalnolorContext providerContext) {
		for (int i = 0; i < items.size(); i++) {
			ConnectionDetail current = items.get(i);
			if (current.getType() == 2) {
				applySections(current.toSections(providerContext, this, i),
						current.getCoordinates(this, i), i);
				if (current.getFirstIndex() != -1 && current.getLastIndex() != -1) {
					applyFirstIndex(current.getFirstIndex() + 1, i);
					applyLastIndex(current.getLastIndex() - 1, i);
				}
			}
		}
	}

	/**
	 * Load the stations for a leg from the wrapped ptr
	 * 
	 * @param handle
	 */
	private void loadStops(LegRef handle) {
		// Null stops are logged and skipped, so getItemCount can be lower than handle.getCount().
		items = new ArrayList<>();
		for (int i = 0; i < handle.getCount(); i++) {
			StopRef ref = handle.getStopAt(i);
			if (ref == null) {
				Log.e(getClass().getSimpleName(), "Why is this null here?");
				continue;
			}
			items.add(new ConnectionDetail(ref));
			ref.release();
		}
	}

	/**
	 * Load the name of the journey from the wrapped pointer
	 * 
	 * @param handle
	 *            the reference to the current section
	 */
	private void loadTitle(LegRef handle) {
		String value = DataConverter.unwrapText(handle.getJourney());
		if (value != null) {
			title = value;
		} else {
			title = "";
		}
	}

	/**
	 * contains the title of this section, or an empty string
	 * 
	 * @see Connection#getTitle()
	 */
	private String title;

	/**
	 * Contains the departure or the first time contained in the wrapped pointer
	 * 
	 * @see Connection#getFirstTime(int)
	 */
	private int firstValue;

	/**
	 * Contains the arrival time or the last time contained in the wrapped
	 * pointer
	 * 
	 * @see Connection#getLastTime(int)
	 */
	private int lastValue;

	/**
	 * Contains the start time and the duration of this connection
	 * 
	 * @see Connection#getMinValue()
	 * @see Connection#getMaxValue()
	 */
	private int minValue, maxValue;

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public String getLineName(int index) {
		ConnectionDetail value = items.get(index);
		String result = "";
		// Items that are not type 2 give an empty name. A type-2 item without its own line name
		// falls back to a label formatted from getLabelKey(index).
		if (value.getType() == 2) {
			result = value.getLineName();
			if (result == null) {
				result = formatLabel(getLabelKey(index));
			}
		}
		return result;
	}

	@Override
	public String getStartName(int index) {
		ConnectionDetail value = items.get(index);
		// Returns "---" for items that are not type 2 and for a null or empty start name.
		String result = "---";
		if (value.getType() == 2) {
			result = value.getStartName();
			if (result == null || result.equals("")) {
				result = "---";
			}
		}
		return result;
	}

	@Override
	public String getFirstLegName(int index) {
		return items.get(index).getFirstLegName();
	}

	@Override
	public String getLastLegName(int index) {
		return items.get(index).getLastLegName();
	}

	@Override
	public String getPaddedToName(int index) {
		// Spaces are inserted at the first space until the text is 8 characters long. For example,
		// "S 1" becomes "S" plus six spaces plus "1". Text without a space, or already 8
		// characters or more, is unchanged.
		StringBuffer buf = new StringBuffer(items.get(index).getToName());
		int pos = buf.indexOf(" ");
		if (pos != -1) {
			while (buf.length() < 8) {
				buf.insert(pos, " ");
			}
		}
		return buf.toString();
	}

	@Override
	public int getType(int index) {
		return items.get(index).getType();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getLastTime(int index) {
		// The last item uses the stored last time; the others use their detail's last leg start.
		if (index == getItemCount() - 1) {
			return lastValue;
		}
		return items.get(index).getLastLegStart();
	}

	@Override
	public int getMinValue() {
		return minValue;
	}

	@Override
	public String getEndName(int index) {
		ConnectionDetail value = items.get(index);
		// Follows the same "---" rule as getStartName.
		String result = "---";
		if (value.getType() == 2) {
			result = value.getEndName();
			if (result == null || result.equals("")) {
				result = "---";
			}
		}
		return result;
	}

	@Override
	public int getEndId(int index) {
		ConnectionDetail value = items.get(index);
		// Items that are not type 2 report id 0, and so does getStartId.
		int result = 0;
		if (value.getType() == 2) {
			result = value.getEndId();
		}
		return result;
	}

	@Override
	public int getTransferCount(int index) {
		return items.get(index).getTransferCount();
	}

	@Override
	public int getMaxValue() {
		return maxValue;
	}

	@Override
	public int getStartId(int index) {
		ConnectionDetail value = items.get(index);
		int result = 0;
		if (value.getType() == 2) {
			result = value.getStartId();
		}
		return result;
	}

	@Override
	public int getFirstTime(int index) {
		// The first item uses the stored first time; the others use their detail's first leg end.
		if (index == 0) {
			return firstValue;
		}
		return items.get(index).getFirstLegEnd();
	}

	@Override
	public String getFromName(int index) {
		ConnectionDetail value = items.get(index);
		// Items that are not type 2 return null here, unlike the "---" of the name getters.
		String result = null;
		if (value.getType() == 2) {
			result = value.getFromName();
		}
		return result;
	}

	@Override
	public String getNotice(int index, int internalIndex) {
		return items.get(index).getNotice(internalIndex);
	}

	@Override
	public int getNoticeCount(int index) {
		return items.get(index).getNoticeCount();
	}

	@Override
	public int[] getFirstLegCoords(int index) {
		return items.get(index).getFirstLegCoords();
	}

	@Override
	public int[] getLastLegCoords(int index) {
		return items.get(index).getLastLegCoords();
	}

	@Override
	public int getTextLineCount() {
		// With no lines built, the count is 0 and getTextLine returns an empty string. Otherwise
		// the index must lie within the array.
		return textLines != null ? textLines.length : 0;
	}

	@Override
	public String getTextLine(int index) {
		return textLines != null ? textLines[index] : "";
	}
}
