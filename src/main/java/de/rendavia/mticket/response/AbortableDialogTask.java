/*
 * Builds the AlertDialog of a ListChoiceDialog around its list view, with an optional abort
 * button. It writes the result into the owner's dialog field and wires the owner's list view, so
 * getDialog returns null until this has run.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

import de.talnolor.android.qixxit.R;

class AbortableDialogTask implements Runnable
{
    final ListChoiceDialog owner;
    final boolean showAbort;
    final String title;
    final AdapterView.OnItemClickListener itemListener;
    final DialogInterface.OnCancelListener cancelListener;
    
    AbortableDialogTask(ListChoiceDialog owner, boolean showAbort, String title, AdapterView.OnItemClickListener itemListener, DialogInterface.OnCancelListener cancelListener)
    {
        this.owner = owner;
        this.showAbort = showAbort;
        this.title = title;
        this.itemListener = itemListener;
        this.cancelListener = cancelListener;
    }
    
    @Override
    public void run()
    {
        // The adapter is rebuilt first so the list shows the items present at the moment the
        // dialog is built.
        owner.refreshAdapter();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.talnolorContext.getApp());
        
        // Without showAbort the dialog has no negative button, and the dialog can then be left
        // only by picking an item or cancelling.
        if (this.showAbort)
            builder.setNegativeButton(owner.talnolorContext.getContext().getResources().getString(R.string.haf_button_abort), new AbortClickListener(this));
    
        // This is the only place this task writes owner.dialog, and the title and cancel listener
        // below need that instance.
        owner.dialog = builder.setView(owner.listView).create();
        
        owner.dialog.setTitle(this.title);
        
        owner.listView.setScrollingCacheEnabled(false);
        
        // Both listeners are normally the ListChoiceDialog itself, so item clicks and cancels flow
        // back into its onItemClick and onCancel.
        owner.listView.setOnItemClickListener(itemListener);
        
        owner.dialog.setOnCancelListener(cancelListener);
        
        owner.dialog.setInverseBackgroundForced(true);        
    }
}
