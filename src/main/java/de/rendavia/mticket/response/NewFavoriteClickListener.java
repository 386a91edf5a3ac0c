package de.rendavia.mticket.response;

import android.view.View;

/**
 * Opens an empty favourite edit screen whenever the new-favourite footer is tapped, passing the
 * page currently on top.
 */
class NewFavoriteClickListener implements View.OnClickListener 
{
	final FavoritesScreen screen;
	NewFavoriteClickListener(FavoritesScreen screen) 
	{
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v) 
	{
	    screen.talnolorContext.getApp().pushPageOnCurrentStack(new FavoriteEditScreen(screen.talnolorContext, screen.talnolorContext.getApp().peekPage(true)), null, 7);
	}
}
