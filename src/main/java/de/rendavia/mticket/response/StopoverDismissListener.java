/*
 * Each time the stopover options dialog is dismissed, for any reason, pushes the dialog's stored
 * page onto the current stack, with a null parent and 7.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class StopoverDismissListener implements DialogInterface.OnDismissListener
{
    final StopoverOptionsDialog owner;

    StopoverDismissListener(StopoverOptionsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.page, null, 7);
    }
}
