package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.view.KeyEvent;

class StopoverKeyListener implements DialogInterface.OnKeyListener
{
    final StopoverOptionsDialog owner;

    StopoverKeyListener(StopoverOptionsDialog owner)
    {
        this.owner = owner;
    }

    /**
     * Checks only the key code, not the action, so it runs for both press and release. Every other
     * key falls through to default dialog handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // 4 = back key
        if(keyCode == 4)
        {
            owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.page, null, 7);
            return true;
        } else
        {
            return false;
        }
    }
}
