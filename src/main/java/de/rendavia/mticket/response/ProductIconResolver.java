package de.rendavia.mticket.response;

import de.talnolor.pojos.CloudTicketData;

/**
 * Service interface for providing product icons.
 */

public interface ProductIconResolver
{
  /**
   * Returns a drawable resource for the icon.
   */

  int resolveProductIcon(CloudTicketData ticketData, BookingData bookingData);
}
