/*
 * Forwards an icon click to the adapter's ItemActionListener, passing the clicked view, the
 * Favorite and a LocationItem parsed from the Favorite's title and location string.
 */
package de.rendavia.mticket.response;

import android.view.View;

class FavoriteButtonClickListener implements View.OnClickListener {

    final ConnectionButtonAdapter adapter;
    final Favorite item;

    FavoriteButtonClickListener(ConnectionButtonAdapter adapter, Favorite item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.adapter.clickListener.onItemAction(view, this.item, LocationItem.parse(
                this.item.getTitle(), this.item.getLocationString()));
    }
}
