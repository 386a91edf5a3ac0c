/*
 * Holds three seat preferences, each an int where -1 means no choice has been made.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class ReservationPreferences {
	@Expose
	private int area = -1;
	@Expose
	private int coachType = -1;
	@Expose
	private int location = -1;

	public int getArea() {
		return this.area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getCoachType() {
		return this.coachType;
	}

	public void setCoachType(int coachType) {
		this.coachType = coachType;
	}

	public int getLocation() {
		return this.location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * True only when all three are -1; for example, area 2 with the others at -1 gives false.
	 */
	public boolean isWhatever() {
		return (this.area == -1 && this.coachType == -1 && this.location == -1);
	}
}
