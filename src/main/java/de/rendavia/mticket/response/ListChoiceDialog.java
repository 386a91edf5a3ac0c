/*
 * Shows a list of strings inside an AlertDialog and reports picks to the menu listener. The list
 * view is created in the constructor, and a setup task builds the dialog on the UI thread,
 * optionally with an abort button or an initial set of items. A click records the row index and
 * sends NO_SELECTION to the listener, which then reads getSelectedIndex. A cancel or the abort
 * button calls notifyMenuListener instead.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

/**
 * Provides user interactions by using an AlertDialog with a ListView attached.
 *
 */

public class ListChoiceDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener
{
	/**
	 * This is a shared marker sent with every item click. The actual choice is read through
	 * getSelectedIndex.
	 */
	public static final ActionItem NO_SELECTION = new ActionItem("", ActionItem.ACTION_DOWN, 0);
	
	/**
	 * These are package-visible so the setup tasks can assign and configure them. dialog stays
	 * null until a task has run.
	 */
	AlertDialog dialog = null;
	ListView listView = null;
	
	private Vector<String> items = new Vector<String>();
    
    /**
     * This stays at -1 until an item is clicked or setSelection is called with scroll true.
     */
    private int selectedIndex = -1;
	
	public ListChoiceDialog(TalnolorContext context, String title, int mode)
	{
		super(context);
		listView = new ListView(talnolorContext.getApp());
        listView.setBackgroundResource(R.color.haf_transparent);
		// The list view is made on the calling thread, and the dialog itself is built by the task
		// on the UI thread.
		talnolorContext.getApp().runOnUiThread(new DialogSetupTask(this, title, this, this));
	}
	
	public ListChoiceDialog(TalnolorContext context, String title, int mode, boolean showAbortButton)
	{
		super(context);

		listView = new ListView(talnolorContext.getApp());
        listView.setBackgroundResource(R.color.haf_transparent);
	
		// create the Dialog instance in the UI thread
		talnolorContext.getApp().runOnUiThread(new AbortableDialogTask(this, showAbortButton, title, this, this));
	}
	
	public ListChoiceDialog(TalnolorContext context, String title, int mode, String[] items, BitmapLoader[] icons)
	{
		super(context);
		listView = new ListView(talnolorContext.getApp());
        listView.setBackgroundResource(R.color.haf_transparent);
		talnolorContext.getApp().runOnUiThread(new ItemsDialogSetupTask(this, title, this, this, items, icons));
	}
	
    /**
     * Returns the index of the most recently selected item
     */    
    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }
    
    public String getItem(int index)
    {
    	// An index outside the added items throws ArrayIndexOutOfBoundsException.
    	return items.elementAt(index);
    }

	public void addItem(String display, BitmapLoader event)
	{
		items.addElement(display);
		// Each add replaces the adapter with a fresh snapshot, so n additions build n adapters.
		refreshAdapter();
	}
	
	public void setSelection(int item, boolean scroll)
	{
		// With scroll false nothing changes, including selectedIndex.
		if (scroll)
		{
			selectedIndex = item;
			listView.setSelection(item);
		}
	}
	
	final void refreshAdapter()
	{
		// The adapter gets a copy of the current items. A later addItem must call this again for
		// the list to show the change.
		String[] data = new String[items.size()];
		items.copyInto(data);
		listView.setAdapter(
				new ArrayAdapter<String>
                    (talnolorContext.getApp(),
                    R.layout.haf_hacon_simple_list_item,
                    data));
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// ArrayAdapter reports the position as the id, so this is the clicked row index.
		selectedIndex = (int)id;
		ActionListener listener = getMenuListener();
		if (listener != null)
			listener.onAction(NO_SELECTION, this);
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Nothing happens when no menu listener is set.
		if (getMenuListener() != null)
			notifyMenuListener();
	}
	
	@Override
	public Dialog getDialog()
	{
		return dialog;
	}
}
