/*
 * Reacts to the product filter's outcome, compared by identity: a changed result makes the owner
 * reapply its filter, an unchanged one pushes the owner onto the current stack with 9, and any
 * other action is ignored.
 */
package de.rendavia.mticket.response;

class OverviewActionListener implements ActionListener
{
    final ConnectionOverviewScreen owner;

    OverviewActionListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment page)
    {
        if(action == ProductFilterView.changedResult)
            owner.applyFilter();
        else
            if(action == ProductFilterView.unchangedResult)
                owner.talnolorContext.getApp().pushPageOnCurrentStack(owner, null, 9);
    }
}
