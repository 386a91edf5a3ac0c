/*
 * Maps the three stopover dialog items by position: 0 opens a request for the stopover's location,
 * 1 shows it on a map, and 2 pushes the stored page onto the stack with 7. Any other position does
 * nothing.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class StopoverOptionsClickListener implements DialogInterface.OnClickListener
{
    final StopoverOptionsDialog owner;

    StopoverOptionsClickListener(StopoverOptionsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == 0)
            owner.overview.openRequest(owner.location);
        else
            if(which == 1)
                owner.showMap();
            else
                if(which == 2)
                    owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.page, null, 7);
    }
}
