/*
 * Builds the AlertDialog of a ListChoiceDialog around its list view, without extra buttons. It
 * stores the dialog in the owner and installs the item-click and cancel listeners, so the owner's
 * getDialog returns null until this runs.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

/**
 * Helper class for creating the dialog of ListChoiceDialog in the UI thread.
 *
 */
class DialogSetupTask implements Runnable
{
    final ListChoiceDialog owner;
    final String title;
    final AdapterView.OnItemClickListener itemListener;
    final DialogInterface.OnCancelListener cancelListener;
    
    DialogSetupTask(ListChoiceDialog owner, String title, AdapterView.OnItemClickListener itemListener, DialogInterface.OnCancelListener cancelListener)
    {
        this.owner = owner;
        this.title = title;
        this.itemListener = itemListener;
        this.cancelListener = cancelListener;
    }
    
    @Override
    public void run()
    {
        // The adapter is filled from the owner's current items before the list view is put into
        // the dialog.
        owner.refreshAdapter();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.talnolorContext.getApp());
        
        // The owner's dialog field is assigned here, and the following calls configure that
        // instance.
        owner.dialog = builder.setView(owner.listView).create();
        
        owner.dialog.setTitle(this.title);
        
        owner.listView.setScrollingCacheEnabled(false);
        
        // ListChoiceDialog passes itself for both listeners, so clicks and cancels come back to
        // it.
        owner.listView.setOnItemClickListener(itemListener);
        
        owner.dialog.setOnCancelListener(cancelListener);
        
        owner.dialog.setInverseBackgroundForced(true);
    }
}
