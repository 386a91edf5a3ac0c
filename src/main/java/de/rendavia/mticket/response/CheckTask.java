/*
 * Runs resolveAndCheck off the UI thread behind a progress dialog and starts the journey search
 * once no user choice is pending.
 */
package de.rendavia.mticket.response;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Resolves the locations of a request in the background while a progress dialog is shown.
 */
class CheckTask extends AsyncTask<Void, Void, Boolean>
{
	final BookingCheckHandler owner;

	CheckTask(BookingCheckHandler owner)
	{
		this.owner = owner;
	}

	private ProgressDialog progressDialog;

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		progressDialog = ProgressDialog.show(owner.context.getApp(), "", TalnolorTexts
				.getText("CORE_PROGRESS_STATIONS"));
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return owner.resolveAndCheck();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		progressDialog.dismiss();

		// True means a selection screen is open, and the user's pick continues through
		// onStationChosen.
		if (result == false)
		{
			owner.finish();
		}

		super.onPostExecute(result);
	}

}
