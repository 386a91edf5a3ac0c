/*
 * Click handler for the back button of the no-connections view, sending the overview screen's
 * backAction to that screen's own onAction through the runnable that installed it.
 */
package de.rendavia.mticket.response;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener
{
    final ShowNoConnectionsRunnable owner;

    BackClickListener(ShowNoConnectionsRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.owner.onAction(owner.owner.backAction, owner.owner);
    }
}
