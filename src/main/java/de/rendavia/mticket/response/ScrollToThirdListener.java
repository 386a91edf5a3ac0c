/*
 * One-shot layout listener that unregisters itself, then scrolls the owner's scroll view
 * horizontally to one third of its first child's width. Example: a child 3000 pixels wide is
 * scrolled to x = 1000, with integer division rounding down.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class ScrollToThirdListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ConnectionOverviewScreen owner;

    ScrollToThirdListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout()
    {
        if(TalnolorUtils.getSdkVersion() >= 16)
            owner.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            owner.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        owner.scrollView.scrollTo(owner.scrollView.getChildAt(0).getWidth() / 3, 0);
    }
}
