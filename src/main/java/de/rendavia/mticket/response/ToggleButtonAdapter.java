/*
 * Presents an array of ToggleButtons as action bar list navigation. Each row shows a button's top
 * compound drawable and text in the same inflated layout for both the closed and the drop-down
 * view. Choosing a different position clicks and checks that button. setItems swaps the array and
 * notifies every registered observer.
 */
package de.rendavia.mticket.response;

import android.database.DataSetObserver;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;

import java.util.HashSet;
import java.util.Set;

public class ToggleButtonAdapter implements ActionBar.OnNavigationListener, SpinnerAdapter {
	private TalnolorContext host;
	private ToggleButton[] items;
	private Set<DataSetObserver> observers = new HashSet<DataSetObserver>();
	/**
	 * Starts at 0, so choosing position 0 before any other selection does not click its button.
	 */
	public int selectedPosition;

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and hasStableIds is false, so ids change whenever setItems
		// replaces the array.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner view is built exactly like a drop-down row.
		return getDropDownView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return (items.length == 0);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LinearLayout result;
		// A recycled view is reused when offered, and a new row is inflated only otherwise. The
		// image is index 1 of the button's compound drawables, which is the top one in left, top,
		// right, bottom order, taken in its current state.
		if (convertView == null) {
			result = (LinearLayout) host.getApp().getLayoutInflater().inflate(R.layout.haf_actionitem, null);
		} else {
			result = (LinearLayout) convertView;
		}
		((ImageView) result.findViewById(R.id.image)).setImageDrawable(items[position].getCompoundDrawables()[1].getCurrent());
		((TextView) result.findViewById(R.id.text)).setText(items[position].getText());

		return result;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean result = true;
		// Reselecting the current position does nothing and returns true. Otherwise the result is
		// whether performClick found a click listener.
		if (selectedPosition != itemPosition) {
			result = items[itemPosition].performClick();
			items[itemPosition].setChecked(true);
		}
		selectedPosition = itemPosition;
		return result;
	}

	public void setItems(ToggleButton[] items) {
		this.items = items;
		// Observers are notified after the swap, so they read the new array.
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}
}
