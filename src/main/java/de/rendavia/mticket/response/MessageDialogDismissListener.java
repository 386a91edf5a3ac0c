/*
 * Dismisses the dialog for any button pressed, ignoring which button it was.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

final class MessageDialogDismissListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Remove dialog from screen.
    dialog.dismiss();
  }

}
