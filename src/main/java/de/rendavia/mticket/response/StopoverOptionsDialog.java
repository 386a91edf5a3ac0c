/*
 * Screen fragment with no content view of its own that presents a stopover as a non-cancelable
 * list dialog, titled with the stopover's name, whose three items StopoverOptionsClickListener
 * handles. Dismissal and the back key both push the stored page. The map option pushes a
 * GuidancePreviewPage with the stopover as a marker, and a station picked there opens a request
 * through the overview fragment.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import de.talnolor.android.qixxit.R;

public class StopoverOptionsDialog extends BaseScreenFragment
{
    final ConnectionDetailsFragment overview;
    LocationItem location;
    BaseScreenFragment page;
    private ConnectionDetailsFragment host;

    /**
     * Argument and field names differ: the page argument is stored as overview and the parent
     * argument as page.
     */
    public StopoverOptionsDialog(ConnectionDetailsFragment page, TalnolorContext app, LocationItem location, BaseScreenFragment parent, ConnectionDetailsFragment host)
    {
        super(app);

        this.overview = page;
        this.location = location;
        this.page = parent;
        this.host = host;
    }

    @Override
    public View getContentView()
    {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String[] options = new String[]
        {
            talnolorContext.getContext().getResources().getString(R.string.haf_stopoverclick_as_start),
            talnolorContext.getContext().getResources().getString(R.string.haf_stopoverclick_departures),
            talnolorContext.getContext().getResources().getString(R.string.haf_button_abort)
        };
        StopoverOptionsClickListener listener = new StopoverOptionsClickListener(this);

        // With setCancelable(false) and setCanceledOnTouchOutside(false), neither back nor a touch
        // outside cancels the dialog; back reaches StopoverKeyListener instead.
        AlertDialog dialog = (new AlertDialog.Builder(talnolorContext.getApp())).setCancelable(false).setItems(options, listener).setTitle(location.getName()).create();

        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog list items close the dialog when clicked, so this listener also runs after
        // an item choice.
        dialog.setOnDismissListener(new StopoverDismissListener(this));
        dialog.setOnKeyListener(new StopoverKeyListener(this));
        return dialog;
    }

    final void showMap()
    {
        final GuidancePreviewPage map = new GuidancePreviewPage(talnolorContext, host, 1);
        map.setLocation(location);
        map.setAutoRefresh(false);
        map.addRouteLine(new LocationItem("", -180000000, -89000000), new LocationItem("", 179000000, 89000000), BitmapFactory.decodeResource(talnolorContext.getContext().getResources(), R.drawable.haf_map_blur), 0.2f);
        map.addMarker(location);
        map.setLocationCallback(new StopoverMapListener(this), 0);
        // The map page is pushed with host as its parent, whereas the dialog's other exits pass
        // null.
        talnolorContext.getApp().pushPageOnCurrentStack(map, host, 7);
    }
}
