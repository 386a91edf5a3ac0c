package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * Opens the host's parent page when the dialog button is clicked.
 */

class TicketConfirmListener implements DialogInterface.OnClickListener
{
  // Data members.

  final SurveyWebPage host;

  // Public members.

  /**
   * Sets a host reference.
   */

  TicketConfirmListener(SurveyWebPage host)
  {
    this.host = host;
  }

  /**
   * Handles the click by showing the parent page.
   */

  @Override
  public void onClick(DialogInterface dialog, int which) 
  {
    // The button index is ignored, so every button leads to the host's parent page.
    host.talnolorContext.getApp().pushPageOnCurrentStack(host.parentPage, host.parentPage, 9);
  }
}
