/*
 * Opens the cancellation URL from the owning ticket screen's vendor config when the cancellation
 * entry is tapped.
 */
package de.rendavia.mticket.response;

import android.net.Uri;
import android.view.View;

class TicketStornoClickListener implements View.OnClickListener {

    final MobileTicketScreen screen;

    TicketStornoClickListener(MobileTicketScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        TalnolorUtils.openUri(screen.talnolorContext, Uri.parse(screen.vendorInfo.getStornoUrl()));
    }

}
