/*
 * Builds a titled, scrollable section offering a list of labels, either as radio buttons (mode 1,
 * with the first one preselected) or as independent check boxes. Every button reports changes to
 * onCheckedChanged, which passes the section on to the parent ChoicePanel's SectionListener.
 * Callers read the current choice with fillCheckedStates, whose indexes follow the order of the
 * items.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

public final class ChoiceSection extends PanelSection implements CompoundButton.OnCheckedChangeListener
{
	private LinearLayout container = null;
	/**
	 * This is package-visible because ScrollInitTask assigns it on the UI thread during
	 * construction.
	 */
	ScrollView scrollView = null;
	private TextView titleView = null;
	private RadioGroup radioGroup = null;
	/**
	 * These are held in item order, so index i matches items[i] in fillCheckedStates.
	 */
	private Vector<CompoundButton> buttons = new Vector<CompoundButton>();
	private int mode;
	
	/**
	 * ScrollInitTask reads host to get the app for the new ScrollView.
	 */
	TalnolorContext host;
	
	public ChoiceSection(TalnolorContext context, String title, final int mode, String[] items, BitmapLoader[] images)
	{
		this.host = context;
		
		this.mode = mode;
		
		// the scroll view is created in the UI thread
		context.getApp().runOnUiThreadAndWait(new ScrollInitTask(this));
		
		container = new LinearLayout(this.host.getApp());
		container.setOrientation(LinearLayout.VERTICAL);

		titleView = ViewFactory.createTextView(host.getApp(),
											   title,
											   "B",
											   true);
		
		container.addView(titleView, new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// mode 1: single choice with radio buttons, otherwise check boxes
		if (this.mode == 1)
		{
			// radioGroup exists only in mode 1. In any other mode it stays null and the check
			// boxes go straight into the container.
			radioGroup = new RadioGroup(host.getApp());
			container.addView(radioGroup, new LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.FILL_PARENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT));
		}		
		
		if (items != null)
		{
			for (int i=0; i<items.length; i++)
			{
				if (this.mode == 1)
				{
					RadioButton button = ViewFactory.createRadioButton(host.getApp(), items[i]);
					button.setOnCheckedChangeListener(this);
					buttons.addElement(button);
					radioGroup.addView(button, new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.FILL_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT));
					
					// first entry is always selected
					if (i == 0)
					{
						// This fires onCheckedChanged during construction, but no parent is set
						// yet at that point, so no listener is notified.
						button.setChecked(true);
					}
				}
				else
				{
					CheckBox box = ViewFactory.createCheckBox(host.getApp(), items[i]);
					box.setOnCheckedChangeListener(this);
					buttons.addElement(box);
					container.addView(box, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
		// This relies on ScrollInitTask having assigned scrollView. With a null items array the
		// section shows only its title.
		scrollView.addView(container);
	}

	public int getCount()
	{
		return buttons.size();
	}
	
	/**
	 * Returns how many buttons are checked and fills the array with their states. For example,
	 * with 3 buttons, the first and third checked, and an array of length 5, the array becomes
	 * true,false,true,false,false and 2 is returned.
	 */
	public int fillCheckedStates(boolean[] checkedArray)
	{
		// copies state of selection indexes into a
		// passed bool array (same size as item set)
		
		// returns number of selected items
		int returnValue = 0;
		for (int i=0; i < checkedArray.length; i++)
		{
			// Slots beyond the number of buttons are set to false rather than left as they were.
			if (i < buttons.size() && buttons.elementAt(i).isChecked())
			{
				checkedArray[i] = true;
				returnValue++;
			}
			else
			{
				checkedArray[i] = false;
			}
		}
		return returnValue;
	}
	
	@Override
	protected View createView()
	{
		// Every call returns the same ScrollView built in the constructor.
		return scrollView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// for now, we do not care who or what has been checked. 
		if (getParent() != null && getParent().getListener() != null)
		{
			// This fires only after ChoicePanel has set the parent and has a listener. In mode 1
			// one click can trigger it twice, once for the button turned off and once for the
			// button turned on.
			getParent().getListener().onSectionSelected(this);
		}
	}
}
