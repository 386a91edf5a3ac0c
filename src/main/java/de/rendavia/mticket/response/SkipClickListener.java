/*
 * Click handler for the FullScreenDialog skip button, sending the overview screen's backAction to
 * the screen's onAction.
 */
package de.rendavia.mticket.response;

import android.view.View;

class SkipClickListener implements android.view.View.OnClickListener
{
    final FullScreenDialog owner;

    SkipClickListener(FullScreenDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.owner.onAction(owner.owner.backAction, owner.owner);
    }
}
