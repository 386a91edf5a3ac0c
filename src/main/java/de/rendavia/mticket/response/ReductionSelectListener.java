/*
 * Spinner listener for one traveller slot of TravellerReductionsScreen that stores the chosen
 * position as that slot's reduction and marks the screen as changed.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class ReductionSelectListener implements android.widget.AdapterView.OnItemSelectedListener
{
	private int index;
	final TravellerReductionsScreen	 screen;

	public ReductionSelectListener(TravellerReductionsScreen screen, int index)
	{
		this.screen = screen;
		this.index = index;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// A callback that repeats the stored value, such as position 2 when "2" is stored, leaves
		// the flag alone.
		if (!String.valueOf(position).equals(screen.travellerData.getReduction(index)))
		{
			screen.travellerData.setReduction(index, String.valueOf(position));

			screen.reductionsChanged = true;
		}
		return;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}
