package de.rendavia.mticket.response;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Vector;

/**
 * List item acting as a radio button. Options sharing one group vector exclude each other, and
 * options are matched by option value rather than identity.
 */
public class RadioOption extends PageItem implements View.OnClickListener
{

	private RadioButton radioButton = null;
	private boolean selected = false;
	private String groupValue;
	private Vector<RadioOption> group;
	private String label;

	/**
	 * Constructs a radio button list item.
	 *
	 * @param app
	 *          the app where this item belongs to
	 * @param label
	 *          the label of this radio button
	 * @param value
	 *          a value associated with this item
	 * @param optionValue
	 *          a value that is unique to this button
	 * @param selectedValue
	 *          the value that is currently selected
	 * @param group
	 *          the buttons of this group; this button is added to it
	 */
	public RadioOption(final TalnolorContext app, final String label, final String value,
			final String optionValue, final String selectedValue, final Vector<RadioOption> group)
	{
		super(app, label);
		setStyle("NO_SELECT");
		this.label = label;
		setValue(value);

		groupValue = optionValue;
		this.group = group;
		// The option is added before the check, so size 1 means it is the first in the group. The
		// first option is selected even if nothing matches, and a later matching option takes
		// over.
		this.group.addElement(this);

		// on value match or as the only button, select *only this* radio button
		if (optionValue.equals(selectedValue) || group.size() == 1)
		{
			selectOnly();
		}

	}

	public RadioButton getRadioButton()
	{
		return radioButton;
	}

	@Override
	public LinearLayout createView(final int rowNumber)
	{
		LinearLayout layout = new LinearLayout(context.getApp());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setId(rowNumber);
		if (getBackgroundRes() != 0)
		{
			layout.setBackgroundResource(getBackgroundRes());
		}

		radioButton = ViewFactory.createRadioButton(context.getApp(), label);
		radioButton.setChecked(selected);
		layout.addView(radioButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		setContentView(layout);
		updateBackground();

		return layout;
	}

	private void selectOnly()
	{
		selected = true;
		for (int i = 0; i < group.size(); i++)
		{
			final RadioOption tmp = group.get(i);
			// Other options with the same option value are not cleared and receive the item value
			// too.
			if (!tmp.groupValue.equals(groupValue))
			{
				tmp.selected = false;
				// Only the chosen option carries an item value. All others are set to null.
				tmp.setValue(null);
				// The button exists only after createView has run.
				if (tmp.getRadioButton() != null)
				{
					tmp.getRadioButton().setChecked(false);
				}
			}
			else
			{
				tmp.setValue(tmp.groupValue);
			}
		}
	}

	@Override
	public void bind(ResponsePage page)
	{
		super.bind(page);

		radioButton.setOnClickListener(this);
		// The button is disabled while the page is busy.
		radioButton.setEnabled(!page.isBusy());
	}

	@Override
	public void onClick(View v)
	{
		selectOnly();
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

}
