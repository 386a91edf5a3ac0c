/*
 * Callbacks from booking views asking their screen to refresh traveller count, offers or
 * reservations.
 */
package de.rendavia.mticket.response;

public interface BookingUpdateListener {
  void updateTravellerCount();

  void refreshOffers();

  void resetReservations();
}
