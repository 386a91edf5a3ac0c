/*
 * One-shot global layout listener: on the first layout of the owner's scroll view it unregisters
 * itself and then has the owner load its results.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class LayoutOnceListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ConnectionOverviewScreen owner;

    LayoutOnceListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout()
    {
        // API 16 introduced removeOnGlobalLayoutListener; older versions only offer
        // removeGlobalOnLayoutListener.
        if(TalnolorUtils.getSdkVersion() >= 16)
            owner.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            owner.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        owner.loadResults();
    }
}
