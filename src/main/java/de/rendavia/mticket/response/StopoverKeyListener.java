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
     * Consumes both press and release of the back key but acts on the release only. Every other
     * key falls through to default dialog handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // 4 = back key
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(event.getAction() == KeyEvent.ACTION_UP)
                owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.page, null, 7);
            return true;
        } else
        {
            return false;
        }
    }
}
