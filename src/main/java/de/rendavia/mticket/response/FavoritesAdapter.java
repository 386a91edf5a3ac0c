/*
 * Renders each favourite as a row with its name, address and icon, plus up and down sort buttons.
 * The Favorite is parsed into a LocationItem for display. A sort button stores its row position as
 * a tag. onClick reads that tag back, calls movePosition on the favourite, saves it and then asks
 * the list to redraw.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.List;

class FavoritesAdapter extends ArrayAdapter<Favorite> implements View.OnClickListener 
{
	final FavoritesScreen screen;
	
	private Context context;
	
	public FavoritesAdapter(FavoritesScreen screen, Context c, List l) 
	{
	    super(c, R.layout.haf_favorit_view, l);
	    this.screen = screen;
	    context = c;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		//layout inflater
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so state set on one row, such as a disabled button,
		// never carries over to another position.
		View view = inflater.inflate(R.layout.haf_favorit_view, parent, false);
		
		final Favorite fav = getItem(position);
		final LocationItem location = LocationItem.parse(fav.getTitle(), fav.getLocationString());
		
		((HafTextView) view.findViewById(R.id.fav_shortname)).setText(location.getName());
		((HafTextView) view.findViewById(R.id.fav_adresse)).setText(location.getAddress());
		((ImageView) view.findViewById(R.id.favicon)).setImageDrawable(Favorite.drawableForTitle(fav.getTitle(), 0));
		view.setTag(Integer.valueOf(fav.getIdentifier()));
		
		// The ends of the list cannot move further. In a list of three, row 0 has its up button
		// disabled and row 2 has its down button disabled.
		if(position == 0)
			view.findViewById(R.id.sortup).setEnabled(false);
		view.findViewById(R.id.sortup).setTag(Integer.valueOf(position));
		view.findViewById(R.id.sortup).setOnClickListener(this);
		if(position == getCount() - 1)
			view.findViewById(R.id.sortdown).setEnabled(false);
		view.findViewById(R.id.sortdown).setTag(Integer.valueOf(position));
		view.findViewById(R.id.sortdown).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) 
	{
		// The tag is the row position set in getView, and it selects which favourite moves.
		// Because the adapter is this class, getItem reads from the adapter's own list.
		Favorite fav = getItem((Integer)v.getTag());
		if(v.getId() == R.id.sortup)
		{
			fav.movePosition(fav.getPosition() - 1);
			// The change is saved first, then notifyDataSetChanged makes the list call getView
			// again, so every row gets fresh position tags.
			fav.save();
			notifyDataSetChanged();
		}
		else if(v.getId() == R.id.sortdown)
		{
			fav.movePosition(fav.getPosition() + 1);
			fav.save();
			notifyDataSetChanged();
		}
	}
}
