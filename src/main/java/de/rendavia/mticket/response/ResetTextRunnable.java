/*
 * Restores the texts and colours of cells 0 to 2 and 6 to 8 of the overview from the owner's
 * cellTexts and cellColors arrays, undoing the copies ScrollTextRunnable made into them; cells 3
 * to 5 are left unchanged.
 */
package de.rendavia.mticket.response;

class ResetTextRunnable implements Runnable
{
    final ScrollTextRunnable owner;

    ResetTextRunnable(ScrollTextRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        for(int row = 0; row < 3; row++)
        {
            owner.owner.cellViews[row].setText(owner.owner.cellTexts[row]);
            owner.owner.cellViews[row].setTextColor(owner.owner.cellColors[row]);
        }

        for(int row = 6; row < 9; row++)
        {
            owner.owner.cellViews[row].setText(owner.owner.cellTexts[row]);
            owner.owner.cellViews[row].setTextColor(owner.owner.cellColors[row]);
        }
    }
}
