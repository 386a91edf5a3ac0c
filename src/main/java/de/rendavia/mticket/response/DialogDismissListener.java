package de.rendavia.mticket.response;

import android.content.DialogInterface;

/* 
 * A listener that dismisses the dialog it belongs to.
 */

class DialogDismissListener implements DialogInterface.OnClickListener
{
  // Data members.

  final SurveyWebPage host;

  // Public members.

  /**
   * Sets a host reference.
   */

  DialogDismissListener(SurveyWebPage host)
  {
    this.host = host;
  }

  /**
   * Dismisses a dialog, intercepting a 'click' event.
   */

  @Override
  public void onClick(DialogInterface dialog, int which) 
  {
    // The button index is ignored, and any click only closes the dialog.
    dialog.dismiss();
  }
}
