package de.rendavia.mticket.response;

import android.view.View;

/**
 * The listener class for the select button events of TicketRadioView.
 *
 */
class ButtonClickListener implements View.OnClickListener
{
    final TicketRadioView owner;
    
    ButtonClickListener(TicketRadioView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        // fire selection event
        if (owner.listener != null)
        {
            // Reads the owner's offer, schedule, ticket stage and travelers at click time, so
            // later changes to them are passed on.
            owner.listener.onSelected(owner.offer, owner.schedule, owner.ticketStage, owner.travelers);
        }
    }
}
