/*
 * Passes an adapter's data-change notice to its AdapterLinearLayout, which rebuilds its child
 * views through the static refreshViews.
 */
package de.rendavia.mticket.response;

import android.database.DataSetObserver;

import de.talnolor.framework.AdapterLinearLayout;

public class AdapterLayoutObserver extends DataSetObserver {

   final AdapterLinearLayout layout;

   public AdapterLayoutObserver(AdapterLinearLayout layout) {
      this.layout = layout;
   }

   @Override
   public void onChanged() {
      super.onChanged();
      AdapterLinearLayout.refreshViews(this.layout);
   }
}
