/*
 * Holds one offer as a mutable bean for Gson: its segments, travelers, seat reservation, total
 * price, two flags and the outward start and destination names. Each field carries @Expose, so
 * Gson keeps it even when built to skip fields without that annotation.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class OfferDetails {
	/**
	 * Starts as an empty list, so reading it before any set or parse yields no segments rather
	 * than null.
	 */
	@Expose
	private List<OfferSegment> offerSegementList = new ArrayList<OfferSegment>();
	@Expose
	private boolean mot;
	@Expose
	private SeatReservation seatReservation;
	@Expose
	private List<Traveler> travelerList = new ArrayList<Traveler>();
	@Expose
	private int totalPrice;
	@Expose
	private boolean olt;
	@Expose
	private String startNameOutward;
	@Expose
	private String destNameOutward;

	public String getStartNameOutward() {
		return startNameOutward;
	}

	public void setStartNameOutward(String startNameOutward) {
		this.startNameOutward = startNameOutward;
	}

	public boolean isMot() {
		return mot;
	}

	public void setMot(boolean mot) {
		this.mot = mot;
	}

	public SeatReservation getSeatReservation() {
		return seatReservation;
	}

	public void setSeatReservation(SeatReservation seatReservation) {
		this.seatReservation = seatReservation;
	}

	public List<Traveler> getTravelerList() {
		return travelerList;
	}

	public void setTravelerList(List<Traveler> travelerList) {
		this.travelerList = travelerList;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this offer.
	 */
	public List<OfferSegment> getOfferSegementList() {
		return this.offerSegementList;
	}

	public void setOfferSegementList(List<OfferSegment> offerSegementList) {
		this.offerSegementList = offerSegementList;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isOlt() {
		return olt;
	}

	public void setOlt(boolean olt) {
		this.olt = olt;
	}

	public String getDestNameOutward() {
		return destNameOutward;
	}

	public void setDestNameOutward(String destNameOutward) {
		this.destNameOutward = destNameOutward;
	}
}
