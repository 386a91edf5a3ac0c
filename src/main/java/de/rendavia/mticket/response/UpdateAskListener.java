/*
 * Asks whether to update the app and, if the user agrees, opens the store page through a market:
 * VIEW intent. showUpdateAsk pushes a confirm dialog with a new listener, and onResult then either
 * opens the store or completes the caller's callback with the saved request code.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UpdateAskListener implements BooleanIntListener {

   private TalnolorContext context = null;
   public static String updateAskId = "IN10";
   private IntCompleteListener callback = null;
   private int requestCode = 0;

   public UpdateAskListener(TalnolorContext context, IntCompleteListener callback, int requestCode) {
      this.context = context;
      this.callback = callback;
      this.requestCode = requestCode;
   }

   public static void showUpdateAsk(TalnolorContext context, IntCompleteListener callback, int requestCode) {
      context.getApp().pushDialog(new ConfirmDialog(context, new UpdateAskListener(context, callback, requestCode), TalnolorTexts.getText("UPD_ASK_UPDATE"), 0, TalnolorTexts.getText("UPD_ASK_UPDATE_UPDATE"), TalnolorTexts.getText("CMD_ABORT")));
   }


   @Override
   public void onResult(boolean confirmed, int which) {
      // The which argument is ignored; only the confirm flag decides. The callback must not be
      // null on either path.
      if(confirmed) {
         this.openMarket();
      } else {
         this.callback.onComplete(this.requestCode);
      }

   }

   private void openMarket() {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=de.talnolor.android.db"));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // resolveActivity checks that some activity handles the market link before starting it.
      // Without one, a hint dialog that receives the callback and request code is shown instead,
      // and the callback is not called here.
      if(this.context.getApp().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
         this.context.getApp().startActivity(intent);
         this.callback.onComplete(this.requestCode);
      } else {
         this.context.getApp().pushDialog(new MessageDialog(this.context, TalnolorTexts.getText("CAP_HINT"), TalnolorTexts.getText("BOOKING_ANDROID_MARKET_MISSING"), this.callback, this.requestCode));
      }

   }
}
