/*
 * Orders CloudTicketData by the departure of the first location of their first connection section,
 * earliest first, and puts tickets whose departure cannot be read last. Both arguments must be
 * CloudTicketData, or the casts throw ClassCastException.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.CloudTicketData;

import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;

final class DepartureComparator implements Comparator {

  @Override
  public int compare(Object left, Object right) {
    return compareDepartures((CloudTicketData)left, (CloudTicketData)right);
  }

  public int compareDepartures(CloudTicketData first, CloudTicketData second) {
    try {
      // Dep array, format: year, month, day, hours, minutes
      final JSONArray depArray = first.getConSections().get(0).
          getJSONArray("locations").getJSONObject(0).getJSONArray("dep");
      // Month and day are padded to two digits for the compact date, so month 3 and day 5 end in
      // 0305, and hours 9 with minutes 7 become 9:07.
      DateTimeUtil date = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", depArray.getInt(0), depArray.getInt(1), depArray.getInt(2)));
      int minutes = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", depArray.getInt(3), depArray.getInt(4)));
      DateTimeUtil time = DateTimeUtil.fromDaysAndHhmm(date.getDosDate(), minutes);

      final JSONArray depArray2 = second.getConSections().get(0).
          getJSONArray("locations").getJSONObject(0).getJSONArray("dep");

      DateTimeUtil date2 = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", depArray2.getInt(0), depArray2.getInt(1), depArray2.getInt(2)));
      int minutes2 = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", depArray2.getInt(3), depArray2.getInt(4)));
      DateTimeUtil time2 = DateTimeUtil.fromDaysAndHhmm(date2.getDosDate(), minutes2);


      // Negative when the first ticket departs earlier; a difference of 30 means it departs half
      // an hour later.
      return time.getEpochMinutes() - time2.getEpochMinutes();
    } catch (Exception exc) {
      // Tickets without a readable departure sort after all others and equal to each other.
      return Boolean.compare(!hasDeparture(first), !hasDeparture(second));
    }
  }

  private static boolean hasDeparture(CloudTicketData ticket) {
    // Runs the same steps as compareDepartures and discards the result; true only if none of them
    // threw.
    try {
      final JSONArray depArray = ticket.getConSections().get(0).
          getJSONArray("locations").getJSONObject(0).getJSONArray("dep");
      DateTimeUtil date = BookingUtils.parseCompactDate(String.format(Locale.US, "%d%02d%02d", depArray.getInt(0), depArray.getInt(1), depArray.getInt(2)));
      int minutes = BookingUtils.parseHciTime(String.format(Locale.US, "%d:%02d", depArray.getInt(3), depArray.getInt(4)));
      DateTimeUtil.fromDaysAndHhmm(date.getDosDate(), minutes).getEpochMinutes();
      return true;
    } catch (Exception exc) {
      return false;
    }
  }
}
