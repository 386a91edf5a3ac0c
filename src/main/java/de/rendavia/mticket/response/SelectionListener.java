package de.rendavia.mticket.response;

import de.talnolor.pojos.Offer;
import de.talnolor.pojos.Schedule;
import de.talnolor.pojos.Traveler;

import java.util.List;

/**
 * Interface for classes that need to be notified about selection of an offer.
 */
public interface SelectionListener
{
    /**
     * Callback method that is called when an option has been selected.
     */
    void onSelected(Offer offerSelected, Schedule scheduleSelected, 
                    String ticketStageSelected, List<Traveler> travelersSelected);
    
    /**
     * Callback method that is fired when the validity of an option has changed.
     */
    void onValidityChanged(boolean isValid);
}
