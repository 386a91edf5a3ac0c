/*
 * Holds the Google Play services error dialog for the status reported on the host's context and
 * reacts to how that dialog closes. A cancel, or a negative-button click routed to onCancel,
 * navigates back to a page. Any dismissal not preceded by a cancel calls finish() on the app.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * A dialog that informs the user that the Google Play services are outdated or missing.
 */
class GooglePlayErrorDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

   final MapPresenter owner;
   /**
    * Set by onCancel so that the dismissal following a cancel does not finish the app.
    */
   private boolean cancelled = false;

   private BaseScreenFragment fallbackPage = null;
   private Dialog errorDialog = null;

   public GooglePlayErrorDialog(MapPresenter presenter, BaseScreenFragment ret) {
      super(presenter.host);
      this.owner = presenter;
      this.fallbackPage = ret;
      this.errorDialog = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(presenter.host.getContext()),
              presenter.host.getApp(), 0);
      this.errorDialog.setOnCancelListener(this);
      this.errorDialog.setOnDismissListener(this);
   }

   @Override
   public Dialog getDialog() {
      return this.errorDialog;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      if(!this.cancelled) {
         this.talnolorContext.getApp().finish();
      }

   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // -2: negative button
      if(which == -2) {
         this.onCancel(dialog);
      }

   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.cancelled = true;
      // Three targets are tried in order: while TalnolorUtils.isBusy holds, the top page of the
      // current stack; otherwise the fallback page's parent if both exist; otherwise the fallback
      // page itself, which may be null.
      if(TalnolorUtils.isBusy) {

         this.owner.host.getApp().pushPageOnCurrentStack(this.owner.host.getApp().getStackTop(this.owner.host.getApp().getCurrentStackName()), null, 12);
      } else if(this.fallbackPage != null && this.fallbackPage.getParentScreen() != null) {
         this.owner.host.getApp().pushPageOnCurrentStack(this.fallbackPage.getParentScreen(), null, 9);
      } else {
         this.owner.host.getApp().pushPageOnCurrentStack(this.fallbackPage, null, 9);
      }
   }
}
