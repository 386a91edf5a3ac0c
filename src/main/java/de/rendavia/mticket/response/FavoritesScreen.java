/*
 * Shows the current profile's favourites in a list whose rows are drawn by FavoritesAdapter. A
 * footer row opens the screen for a new favourite, and tapping a row opens the edit screen for
 * that entry. prepareContent must run before getContentView returns a view. The back item sends
 * control back through the app's page stack.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

import java.util.List;

public class FavoritesScreen extends BaseScreenFragment implements ActionListener 
{
		
		//Element for back button
		public static final ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
		
		private View contentView;
        private ListView favoritesList;
		
		public FavoritesScreen(TalnolorContext context)
		{
			super(context);
			addMenuItem(backCommand);
			setMenuListener(this);
			setTitle(R.string.haf_fav_caption);
		}
			
		/**
		 * Content View for Favorite screen
		 */
		private void buildView() 
		{
			contentView = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_fav_manage_screen, null);
			favoritesList = (ListView) contentView.findViewById(R.id.favoritenList);
			
			// The adapter is built on this list object, so the sort buttons in each row work on
			// the profile's own favourites.
			List<Favorite> favorites = CloudAccount.getCurrentProfile().getFavorites();
			
			View newFavoriteView = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_newfav_view, null);
			newFavoriteView.setOnClickListener(new NewFavoriteClickListener(this));
			// The footer is added before setAdapter, which older ListView versions require. It is
			// selectable and handles its own clicks through NewFavoriteClickListener.
			favoritesList.addFooterView(newFavoriteView, null, true);
			
			FavoritesAdapter adapter = new FavoritesAdapter(this, talnolorContext.getContext(), favorites);
			favoritesList.setAdapter(adapter);
			
			// Row children do not take focus, so taps on a row reach the item click listener.
			favoritesList.setItemsCanFocus(false);
			
			//Item selection
			favoritesList.setOnItemClickListener(new  FavoriteItemClickListener(this));
		}

		//-------------------------------------------------------------------------
		// Interface elements
		//-------------------------------------------------------------------------
		@Override
		public View getContentView() 
		{
			// Null until prepareContent has built the view.
			return contentView;
		}
		@Override
		public void prepareContent() 
		{
			buildView();
		}
		@Override
		public void onLeave() 
		{
		}
		
		//-------------------------------------------------------------------------
		// User interactions
		//-------------------------------------------------------------------------
		
		@Override
		public void showScreen() {
			super.showScreen();
			
			trackScreen("QIXXIT_DE_DE_AD_SideDrawer_FavoritVerwalten",
					"QIXXIT_DE_DE_AD_SideDrawer");
		}
		
		@Override
		public void onAction(ActionItem item, BaseScreenFragment screen) {
			// Only the shared back item triggers navigation; other items are ignored.
			if(item == backCommand) {
			    talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment)null, (BaseScreenFragment)null, 9);
			}
		}

}
