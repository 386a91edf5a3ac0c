package de.talnolor.android;

import android.content.Intent;
import android.view.MenuItem;

import de.rendavia.mticket.response.EditorInitTask;
import de.rendavia.mticket.response.TicketProfileScreen;
import de.talnolor.main.TalnolorApp;

/**
 * Customized version of class TalnolorApp for handling the profile editor
 * 
 */
public class ProfileEditor extends TalnolorApp {
	
	/**
	 * Set outside this class and only read here.
	 */
	public TicketProfileScreen profile;

	/**
	 * handles the ProfileEditorScreen.
	 */
	@Override
	public boolean handleEditProfileIntent() {
		Intent startupIntent = getIntent();

		if (startupIntent != null && startupIntent.getAction() != null
				&& "de.talnolor.android.ACTION_EDIT_PROFILE".equals(startupIntent.getAction())) {
			// we need a ProfileEditorScreen
			// so initialize screen and edit profile or render error profile
			// editor

			setStartScreenEnabled(false);
			// profile is checked as soon as runOnUiThreadAndWait returns. If it is still null, no screen is
			// shown and false is returned.
			runOnUiThreadAndWait(new EditorInitTask(this));

			if (profile != null) {
				pushPage(
						profile,
						null,
						"other",
						12);
			}

			return profile != null;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.talnolor.main.TalnolorApp#onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The home button is consumed and does nothing, so the base class never handles it.
		case android.R.id.home:
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
