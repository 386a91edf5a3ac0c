/*
 * Exposes a range of service days for a journey request from one of two sources: a resource file
 * handed to a ServiceDaysCalculator, or a vector of Connection objects that already exist. Queries
 * for days, the day count and the maximum level go to the calculator when there is one and
 * otherwise to the vector. A calc date or a later reference time can move the first day earlier
 * through the constructor or setReferenceTime, but neither moves it later.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.Vector;

public final class ServiceDaysSchedule {
	private JourneyRequest request;
	public ResourceFile details;
	private DateTimeUtil firstDay;
	private DateTimeUtil lastDay;
	private Vector cachedDays;
	private DateTimeUtil calcTime;
	private int firstIndex = -1;
	private int lastIndex = -1;
	private ServiceDaysCalculator calculator;

	public ServiceDaysSchedule(JourneyRequest req, ResourceFile resource,
			DateTimeUtil calcDate) {
		request = req;
		details = resource;
		// Defaults to the current time; the SOT.CalcTime attribute replaces it when present and
		// parsable.
		calcTime = new DateTimeUtil();
		Hashtable attr = resource.getAttributeMap();
		if (attr != null && attr.containsKey("SOT.CalcTime")) {
			try {
				calcTime = DateTimeUtil.parseIso8601((String) attr
						.get("SOT.CalcTime"));
			} catch (Exception e) {
				// ignore
			}
		}
		// Departure requests build the calculator with 1, all others with 3.
		if (request.isDeparture()) {
			calculator = new ServiceDaysCalculator(details, 1);
		} else {
			calculator = new ServiceDaysCalculator(details, 3);
		}
		firstDay = calculator.getFirstDay();
		// A calc date before the calculator's first day widens the range back to it, e.g. a first
		// day at minute 1000 and a calcDate at 900 give a first day of 900.
		if (calcDate != null
				&& calcDate.getEpochMinutes() < firstDay.getEpochMinutes()) {
			firstDay = calcDate;
		}
		lastDay = calculator.getLastDay();
	}

	/**
	 * This path leaves the calculator null, so getDay, getDayCount and getMaxLevel use the vector;
	 * a null or empty vector leaves firstDay and lastDay null.
	 */
	public ServiceDaysSchedule(JourneyRequest request, Vector connections) {
		this.request = request;
		cachedDays = connections;
		if (cachedDays != null && cachedDays.size() > 0) {
			// The range comes from the departure times of the vector's first and last elements,
			// without scanning the rest.
			firstDay = DateTimeUtil.fromDaysAndHhmm(
					((Connection) cachedDays.elementAt(0)).getDays(),
					((Connection) cachedDays.elementAt(0)).getHhmm(0));
			lastDay = DateTimeUtil.fromDaysAndHhmm(
					((Connection) cachedDays.elementAt(cachedDays.size() - 1))
							.getDays(),
					((Connection) cachedDays.elementAt(cachedDays.size() - 1))
							.getHhmm(0));
		}
	}

	public DateTimeUtil getFirstDay() {
		return firstDay;
	}

	public DateTimeUtil getLastDay() {
		return lastDay;
	}

	/**
	 * An earlier reference time moves the first day back, as calcDate does in the constructor.
	 */
	public void setReferenceTime(DateTimeUtil time) {
		if (time != null && time.getEpochMinutes() < firstDay.getEpochMinutes()) {
			firstDay = time;
		}
	}

	public Connection getDay(int index) {
		if (calculator != null) {
			return calculator.getDay(index);
		} else if (cachedDays != null) {
			return (Connection) cachedDays.elementAt(index);
		}
		return null;
	}

	public int getMaxLevel() {
		// Without a calculator the level is the highest among valid connections: 1 for no changes,
		// 2 for at least one change or type 5, and 3 for type -2; invalid connections are ignored
		// and an empty vector gives 0.
		int maxLevel = 0;
		if (calculator != null) {
			maxLevel = calculator.getMaxLevel();
		} else {
			for (int i = 0; i < cachedDays.size(); i++) {
				Connection conn = (Connection) cachedDays.elementAt(i);
				if (conn.isValid()) {
					if (conn.getChangeCount() <= 0 && maxLevel < 1) {
						maxLevel = 1;
					}
					if (conn.getChangeCount() > 0 && maxLevel < 2) {
						maxLevel = 2;
					}
					if (conn.getType() == 5 && maxLevel < 2) {
						maxLevel = 2;
					}
					if (conn.getType() == -2 && maxLevel < 3) {
						maxLevel = 3;
					}
				}
			}
		}
		return maxLevel;
	}

	public int getDayCount() {
		if (calculator != null) {
			return calculator.getDayCount();
		} else if (cachedDays != null) {
			return cachedDays.size();
		}
		return 0;
	}

	public synchronized boolean supportsDate(DateTimeUtil date) {
		return calculator.supportsDate(date);
	}

	public DateTimeUtil getCalcTime() {
		return calcTime;
	}
}
