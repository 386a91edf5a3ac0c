package de.rendavia.mticket.response;

import de.talnolor.pojos.CloudTicketData;

import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders tickets by the arrival time at the last stop of their last connection section.
 */
final class TicketTimeComparator implements Comparator<CloudTicketData> {

	public int compare(CloudTicketData lhTicket, CloudTicketData rhTicket) {
		return compareEndTimes(lhTicket, rhTicket);
	}
	
	/**
	 * Returns right minus left arrival in minutes. A ticket whose arrival cannot be read, such as
	 * one with an empty section list or a short "arr" array, sorts after all others.
	 */
	@SuppressWarnings("rawtypes")
	public int compareEndTimes(CloudTicketData lhTicket, CloudTicketData rhTicket) {
		int backwards = 0;
		try {
			JSONObject conSection = lhTicket.getConSections().get(lhTicket.getConSections().size() - 1);
			JSONArray stations = conSection.getJSONArray("locations");
			conSection = stations.getJSONObject(stations.length() - 1);
			JSONArray arrData = conSection.getJSONArray("arr");
			// The "arr" array holds year, month, day, hour and minute. Month 3 and day 5 are
			// padded to "0305" after the year, and 14 and 7 become "14:07".
			DateTimeUtil arrDate = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", Integer.valueOf(arrData.getInt(0)), 
					Integer.valueOf(arrData.getInt(1)), Integer.valueOf(arrData.getInt(2))));
			int arrMinutes = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", Integer.valueOf(arrData.getInt(3)), 
					Integer.valueOf(arrData.getInt(4))));
			DateTimeUtil aMoment = DateTimeUtil.fromDaysAndHhmm(arrDate.getDosDate(), arrMinutes);

			conSection = rhTicket.getConSections().get(rhTicket.getConSections().size() - 1);
			stations = conSection.getJSONArray("locations");
			conSection = stations.getJSONObject(stations.length() - 1);
			arrData = conSection.getJSONArray("arr");
			arrDate = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", Integer.valueOf(arrData.getInt(0)), 
					Integer.valueOf(arrData.getInt(1)), Integer.valueOf(arrData.getInt(2))));
			arrMinutes = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", Integer.valueOf(arrData.getInt(3)), 
					Integer.valueOf(arrData.getInt(4))));
			DateTimeUtil bMoment = DateTimeUtil.fromDaysAndHhmm(arrDate.getDosDate(), arrMinutes);

			// Negative when the left ticket arrives later, so later arrivals sort first.
			backwards = bMoment.getEpochMinutes() - aMoment.getEpochMinutes();
		} catch (Exception e) {
			// Tickets without a readable arrival sort after all others and equal to each other.
			backwards = Boolean.compare(!hasArrival(lhTicket), !hasArrival(rhTicket));
		}
		return backwards;
	}

	private static boolean hasArrival(CloudTicketData ticket) {
		try {
			JSONObject conSection = ticket.getConSections().get(ticket.getConSections().size() - 1);
			JSONArray stations = conSection.getJSONArray("locations");
			JSONArray arrData = stations.getJSONObject(stations.length() - 1).getJSONArray("arr");
			DateTimeUtil arrDate = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", Integer.valueOf(arrData.getInt(0)), 
					Integer.valueOf(arrData.getInt(1)), Integer.valueOf(arrData.getInt(2))));
			int arrMinutes = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", Integer.valueOf(arrData.getInt(3)), 
					Integer.valueOf(arrData.getInt(4))));
			DateTimeUtil.fromDaysAndHhmm(arrDate.getDosDate(), arrMinutes).getEpochMinutes();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
