/*
 * Handles a choice in the sort dialog. The owner maps the chosen position to a sort mode, and only
 * when that differs from the current mode are the new mode and sort key stored, the label and
 * columns refreshed and a reload queued on the UI thread. The dialog is dismissed in every case.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SortClickListener implements android.content.DialogInterface.OnClickListener
{
    final ConnectionOverviewScreen owner;

    SortClickListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int newMode = owner.computeSortMode(false, which);
        if(newMode != owner.sortMode)
        {
            owner.sortMode = newMode;
            owner.sortKey = owner.sortOptions.getSortKey();
            owner.updateSortLabel();
            owner.refreshColumns();
            owner.talnolorContext.getApp().runOnUiThread(new SortReloadRunnable(this));
        }
        dialog.dismiss();
    }
}
