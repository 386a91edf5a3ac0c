/*
 * Dialog click handler that starts the stored intent for a result, then dismisses the dialog.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

public class SettingsRedirectListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    private final Fragment fragment;

    private final Intent intent;

    private final int requestCode;

    /**
     * Only the activity is set here and the fragment stays null; the other constructor does the
     * reverse.
     */
    public SettingsRedirectListener(final Activity activity, final Intent intent, final int requestCode)
    {
        this.activity = activity;
        this.fragment = null;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public SettingsRedirectListener(final Fragment fragment, final Intent intent, final int requestCode)
    {
        this.activity = null;
        this.fragment = fragment;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        try
        {
            // When a fragment is set, the intent starts from the fragment, so the result is
            // delivered to that fragment. With a null intent nothing starts, but the dialog is
            // still dismissed.
            if (this.intent != null && this.fragment != null)
            {
                this.fragment.startActivityForResult(this.intent, this.requestCode);
            }
            else if (this.intent != null)
            {
                this.activity.startActivityForResult(this.intent, this.requestCode);
            }
            // Skipped when the launch throws ActivityNotFoundException, so a failed redirect only
            // logs and leaves the dialog open.
            dialog.dismiss();
        }
        catch (ActivityNotFoundException e)
        {
            Log.e("SettingsRedirect", "Can't redirect to app settings for Google Play services");
        }
    }
}
