/*
 * Key listener that returns true for every key event, so no key reaching the view it is attached
 * to, back included, goes on to default handling.
 */
package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.view.View;

class ConsumeKeyListener implements android.view.View.OnKeyListener
{
    final ConnectionOverviewScreen owner;

    ConsumeKeyListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        return true;
    }
}
