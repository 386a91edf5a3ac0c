/*
 * Opens the edit screen for a tapped favourite, passing the favourite at the clicked adapter
 * position and the page currently on top.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener 
{
	final FavoritesScreen screen;
	FavoriteItemClickListener(FavoritesScreen screen) 
	{
		this.screen = screen;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
	{
		// The item at pos is cast to Favorite, so a row must not supply an item of another type.
		Favorite fav = (Favorite) adapter.getAdapter().getItem(pos);
	    screen.talnolorContext.getApp().pushPageOnCurrentStack(new FavoriteEditScreen(screen.talnolorContext, fav, screen.talnolorContext.getApp().peekPage(true)), null, 7);
	}
}
