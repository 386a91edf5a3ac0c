/*
 * Builds the AlertDialog of a ListChoiceDialog like the plain setup task, then adds the given
 * items to it. Items go in after the dialog and its listeners exist, through the owner's addItem.
 * Each addItem rebuilds the list adapter, so the list ends up showing all the items in array
 * order.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

class ItemsDialogSetupTask implements Runnable
{
    final String[] items;
    final BitmapLoader[] itemEvents;
    
    final ListChoiceDialog owner;
    final String title;
    final AdapterView.OnItemClickListener itemListener;
    final DialogInterface.OnCancelListener cancelListener;

    
    ItemsDialogSetupTask(ListChoiceDialog owner, String title, AdapterView.OnItemClickListener itemListener, DialogInterface.OnCancelListener cancelListener, String[] items, BitmapLoader[] itemEvents)
    {
        this.owner = owner;
        this.title = title;
        this.itemListener = itemListener;
        this.cancelListener = cancelListener;
        this.items = items;
        this.itemEvents = itemEvents;
    }
    
    @Override
    public void run()
    {
        // At this point the adapter holds only items added before this task ran. The loop below
        // adds the rest.
        owner.refreshAdapter();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.talnolorContext.getApp());
        
        // This assigns owner.dialog, so the owner's getDialog returns null until here.
        owner.dialog = builder.setView(owner.listView).create();
        
        owner.dialog.setTitle(this.title);
        
        owner.listView.setScrollingCacheEnabled(false);
        
        owner.listView.setOnItemClickListener(itemListener);
        
        owner.dialog.setOnCancelListener(cancelListener);
        
        owner.dialog.setInverseBackgroundForced(true);

        // A null items array leaves the dialog with no entries.
        if (this.items != null)
        {
            for (int i=0; i<this.items.length; i++)
            {
                // Icons are paired by index, and a shorter or null icon array gives null. For
                // example, 3 items with 1 icon pass a null icon for items 1 and 2.
                owner.addItem(items[i], (this.itemEvents != null && i < this.itemEvents.length) ? this.itemEvents[i] : null);
            }
        }
    }
}
