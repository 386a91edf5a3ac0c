/*
 * Applies horizontal padding to the owner's scroll views after layout, then on a later pass
 * unregisters itself and updates the scroll position. A pass with a positive left padding and an
 * unpadded scroll view sets the padding on the scroll view and, if present, the inner scroll, and
 * requests another layout; the next pass finds the padding in place and takes the else branch.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class PaddingLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ConnectionOverviewScreen owner;
    final int leftPadding;
    final int rightPadding;

    PaddingLayoutListener(ConnectionOverviewScreen owner, int leftPadding, int rightPadding)
    {
        this.owner = owner;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    public void onGlobalLayout()
    {
        // With leftPadding 0 the padding is never set, and the listener finishes on its first
        // call.
        if(leftPadding > 0 && owner.scrollView.getPaddingLeft() == 0)
        {
            owner.scrollView.setPadding(leftPadding, 0, rightPadding, 0);
            owner.scrollView.requestLayout();
            if(owner.innerScroll != null)
                owner.innerScroll.setPadding(leftPadding, 0, rightPadding, 0);
        } else
        {
            if(TalnolorUtils.getSdkVersion() >= 16)
                owner.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                owner.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            owner.updateScrollPosition(true);
        }
    }
}
