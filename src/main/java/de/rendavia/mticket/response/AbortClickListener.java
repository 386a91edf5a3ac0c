/*
 * Handles the abort button of a list choice dialog: on click it calls notifyMenuListener on the
 * task's ListChoiceDialog, but only when that dialog has a menu listener.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class AbortClickListener implements DialogInterface.OnClickListener
{
    final AbortableDialogTask owner;
    
    AbortClickListener(AbortableDialogTask owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (this.owner.owner.getMenuListener() != null) 
            owner.owner.notifyMenuListener();
    }
}
