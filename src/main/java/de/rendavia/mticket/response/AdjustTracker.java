/*
 * Connects the Adjust SDK as a TrackingListener that forwards only session resume and pause and
 * ignores events and screens. Its on/off state is kept in a record store, read once in the
 * constructor and written on every session change.
 */
package de.rendavia.mticket.response;

import com.adjust.sdk.Adjust;

import java.util.HashMap;

public class AdjustTracker implements TrackingListener {

   private boolean enabled = true;
   private TalnolorContext context = null;

   public AdjustTracker(TalnolorContext context) {
      this.context = context;
      // Any stored value other than the string "false", including a missing value, leaves tracking
      // on.
      this.enabled = !"false".equals(RecordStoreCache.open(context, "qixxittracking").getString("adjusttracking"));
   }

   @Override
   public void onStart() {
      if(this.isTracking()) {
         Adjust.onResume(this.context.getApp());
      }

   }

   @Override
   public void onStop() {
      if(this.isTracking()) {
         Adjust.onPause();
      }

   }

   @Override
   public void onEvent(String event, HashMap<String, Object> params) {
   }

   @Override
   public void onScreen(String screen, HashMap<String, Object> params) {
   }

   @Override
   public boolean isTracking() {
      return this.enabled;
   }

   @Override
   public void onSessionChanged(boolean trackingEnabled) {
      boolean wasEnabled = this.enabled;
      // onStop runs before the flag is cleared and onStart after it is set, because both check
      // isTracking. So switching off sends a final pause and switching on sends a resume.
      if(this.enabled && !trackingEnabled) {
         this.onStop();
      }

      this.enabled = trackingEnabled;
      RecordStoreCache.open(this.context, "qixxittracking").putString("adjusttracking", this.enabled?"true":"false");
      if(!wasEnabled && trackingEnabled) {
         this.onStart();
      }

   }
}
