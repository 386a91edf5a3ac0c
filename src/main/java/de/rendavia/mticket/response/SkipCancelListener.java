/*
 * Cancel handler for FullScreenDialog: cancelling the dialog sends the overview screen's
 * backAction to that screen, just as the skip button does.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SkipCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final FullScreenDialog owner;

    SkipCancelListener(FullScreenDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        owner.owner.onAction(owner.owner.backAction, owner.owner);
    }
}
