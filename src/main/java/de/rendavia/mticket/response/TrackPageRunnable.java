/*
 * Moves the overview one page of three columns forward or back, refreshes the columns, reports a
 * tracking screen name for the new page, updates the scroll position and finally clears the
 * owner's animating flag. The name ends in columnOffset / 3 + 1, so offset 6 gives page 3. Its
 * prefix depends on state: no return request gives the plain overview name, a return request
 * without a chosen origin the outbound name, otherwise the return name.
 */
package de.rendavia.mticket.response;

class TrackPageRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;
    final boolean forward;

    TrackPageRunnable(ConnectionOverviewScreen owner, boolean forward)
    {
        this.owner = owner;
        this.forward = forward;
    }

    @Override
    public void run()
    {
        if(forward)
        {
            owner.columnOffset += 3;
            owner.pageIndex++;
        } else
        {
            owner.columnOffset -= 3;
            owner.pageIndex--;
        }
        owner.refreshColumns();
        String state = null;
        if(owner.returnRequest == null)
            state = ((new StringBuilder()).append("QIXXIT_DE_DE_AD_Result_ReisekettenUebersicht")).append(owner.columnOffset / 3 + 1).toString();
        else
        if(owner.journeyQuery == null || owner.journeyQuery.origin == null)
            state = ((new StringBuilder()).append("QIXXIT_DE_DE_AD_Result_HinReisekettenUebersicht")).append(owner.columnOffset / 3 + 1).toString();
        else
            state = ((new StringBuilder()).append("QIXXIT_DE_DE_AD_Result_RueckReisekettenUebersicht")).append(owner.columnOffset / 3 + 1).toString();
        owner.trackScreen(state, "QIXXIT_DE_DE_AD_Result");
        owner.updateScrollPosition(true);
        owner.animating = false;
    }
}
