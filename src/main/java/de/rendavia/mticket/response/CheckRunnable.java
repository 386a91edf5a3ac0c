/*
 * Runs on the UI thread after a user's pick: it starts the search when nothing is left, else
 * checks again in the background.
 */
package de.rendavia.mticket.response;

class CheckRunnable implements Runnable
{
	final BookingCheckHandler owner;

	CheckRunnable(BookingCheckHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (!owner.needsCheck())
		{
			owner.finish();
		}
		else
		{
			new CheckTask(owner).execute();
		}

	}
}
