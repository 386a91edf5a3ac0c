package de.rendavia.mticket.response;

import android.view.View;

/**
 * Passes the clicked view together with its Favorite and LocationItem to the caller.
 */
public interface ItemActionListener {
  /**
   * The location is parsed from the favourite at click time.
   */
  public void onItemAction(View clicked, Favorite fav, LocationItem location);
}
