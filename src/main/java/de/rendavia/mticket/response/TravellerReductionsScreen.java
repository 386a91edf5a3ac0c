/*
 * Lets the user pick a fare reduction for each active traveller of a ticket profile, then saves or
 * discards the picks. Each showScreen rebuilds the traveller rows from travellerData, and each
 * row's spinner gets a ReductionSelectListener that writes its position back and sets
 * reductionsChanged. Accept saves the profile and then either tells the result listener or returns
 * to the previous screen. Abort reloads the profile and returns.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import de.talnolor.android.qixxit.R;

public class TravellerReductionsScreen extends BaseScreenFragment
                                                               implements
                                                               android.view.View.OnClickListener,
                                                               ActionListener
{

	/**
	 * Sent to the result listener after an accepted change; its label is empty.
	 */
	public static final ActionItem EMPTY_ACTION = new ActionItem("", ActionItem.ACTION_DOWN, 0);
	private BaseScreenFragment returnScreen;
	/**
	 * Holds the caller's store when one is passed, so edits and reloads act on that store;
	 * ReductionSelectListener writes into it directly.
	 */
	TicketProfileStore travellerData;
	private View contentView;
	private ActionListener resultListener;
	/**
	 * Set by ReductionSelectListener; on accept it decides whether the result listener is told.
	 */
	boolean reductionsChanged;

	public TravellerReductionsScreen(TalnolorContext app, BaseScreenFragment prevScreen,
			TicketProfileStore td, ActionListener listener)
	{
		super(app);
		returnScreen = prevScreen;
		resultListener = listener;

		addMenuItem(ResponsePage.backCommand);
		setMenuListener(this);

		setIconResId(R.drawable.haf_action_home_req);
		setTitle(R.string.haf_traveller_reductions_title);

		if (td != null)
		{
			this.travellerData = td;
		}
		else
		{
			// Without a passed store, a new one is filled from the saved profile.
			travellerData = new TicketProfileStore(app);
			travellerData.loadProfile(false);
		}

	}

	@Override
	public void onAction(ActionItem action, BaseScreenFragment activeScreen)
	{
		if (action == ResponsePage.backCommand)
		{
			// Back leaves without saving, and spinner edits stay in travellerData.
			talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		contentView = inflater.inflate(R.layout.haf_traveller_reductions_screen, container, false);

		contentView.findViewById(R.id.traveller_accept_button).setOnClickListener(this);
		contentView.findViewById(R.id.traveller_abort_button).setOnClickListener(this);

		return contentView;
	}

	private void populateTravellers()
	{
		ViewGroup list = (ViewGroup) contentView.findViewById(R.id.travellers_person_list);
		// Old rows and their listeners are dropped, because every showScreen builds the rows
		// again.
		list.removeAllViews();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Five slots are scanned, and a slot of type "0" gets no row, so a row's position and its
		// slot index can differ.
		for (int i = 0; i < 5; ++i)
		{
			if ("0".equals(travellerData.getTravellerType(i)))
			{
				continue;
			}
			View entry = talnolorContext.getApp().getLayoutInflater()
					.inflate(R.layout.haf_traveller, null);

			ImageView icon = (ImageView) entry.findViewById(R.id.traveller_icon);
			Spinner reduction = (Spinner) entry.findViewById(R.id.traveller_reduction);
			Spinner age = (Spinner) entry.findViewById(R.id.traveller_age);

			age.setVisibility(View.GONE);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(talnolorContext.getContext(),
					R.layout.haf_simple_spinner_item);
			String[] reductions = talnolorContext.getContext().getResources()
					.getStringArray(R.array.haf_traveller_reductions);
			for (String name : reductions)
			{
				adapter.add(name);
			}
			adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);

			reduction.setAdapter(adapter);
			// The stored reduction is an index into the reductions array, so "2" selects its third
			// entry.
			reduction.setSelection(Integer.valueOf(travellerData.getReduction(i)));
			reduction.setOnItemSelectedListener(new ReductionSelectListener(this, i));

			final int travellerAge = Integer.valueOf(travellerData.getTravellerAge(i));
			final int maxChildAge = talnolorContext.getContext().getResources()
					.getInteger(R.integer.haf_traveller_child_max);

			// The first slot shows the logged-in user's avatar, cropped to a circle the size of
			// the adult icon. Otherwise ages from 0 up to and including the configured child
			// maximum get the child icon, and any other age, negative ones included, gets the
			// adult icon.
			if (i == 0 && CloudAccount.isLoggedIn()
					&& CloudAccount.getCurrentProfile().getAvatar(false) != null)
			{
				Drawable dr = talnolorContext.getApp().getResources()
						.getDrawable(R.drawable.haf_ic_traveller_adult);
				Bitmap b = TalnolorUtils.cropCircle(new Rect(0, 0, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight()), CloudAccount.getCurrentProfile().getAvatar(
						false));
				icon.setImageBitmap(b);
			}
			else if (travellerAge >= 0 && travellerAge <= maxChildAge)
			{
				icon.setImageResource(R.drawable.haf_ic_traveller_child);
			}
			else
			{
				icon.setImageResource(R.drawable.haf_ic_traveller_adult);
			}

			list.addView(entry, lp);
		}
	}

	@Override
	public View getContentView()
	{
		return contentView;
	}

	@Override
	public boolean isAnimated()
	{
		return false;
	}

	@Override
	public void showScreen()
	{
		super.showScreen();
		populateTravellers();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.traveller_accept_button)
		{
			travellerData.saveProfile();

			if (CloudAccount.isLoggedIn())
			{
				// The first traveller's reduction index is copied into the cloud profile's
				// preferences.
				CloudAccount.getCurrentProfile().getPreferences()
						.setBahnCard(Integer.parseInt(travellerData.getReduction(0)));
			}
			CloudAccount.getCurrentProfile().save();

			// success
			if (resultListener != null && reductionsChanged)
			{
				// The listener is told only when a spinner value actually changed; otherwise the
				// screen just returns.
				resultListener.onAction(EMPTY_ACTION, this);
			}
			else
			{
				talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
			}
		}
		else if (v.getId() == R.id.traveller_abort_button)
		{
			// revert everything
			travellerData.loadProfile(false);
			// The reload has already dropped the spinner edits from the shared store before going
			// back.
			talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
		}
	}

}
