/*
 * Copies the texts and colours of cells 3 to 5 into those cells and into the cells three before
 * and three after, scrolls the inner scroll view to scrollX and posts a ResetTextRunnable 50 ms
 * later to restore the outer cells. Example: cell 4's text is shown in cells 1, 4 and 7.
 */
package de.rendavia.mticket.response;

class ScrollTextRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;
    final int scrollX;

    ScrollTextRunnable(ConnectionOverviewScreen owner, int scrollX)
    {
        this.owner = owner;
        this.scrollX = scrollX;
    }

    @Override
    public void run()
    {
        for(int row = 3; row < 6; row++)
        {
            owner.cellViews[row - 3].setText(owner.cellTexts[row]);
            owner.cellViews[row - 3].setTextColor(owner.cellColors[row]);
            owner.cellViews[row].setText(owner.cellTexts[row]);
            owner.cellViews[row].setTextColor(owner.cellColors[row]);
            owner.cellViews[row + 3].setText(owner.cellTexts[row]);
            owner.cellViews[row + 3].setTextColor(owner.cellColors[row]);
        }

        owner.innerScroll.scrollTo(scrollX, 0);
        owner.innerScroll.postDelayed(new ResetTextRunnable(this), 50L);
    }
}
