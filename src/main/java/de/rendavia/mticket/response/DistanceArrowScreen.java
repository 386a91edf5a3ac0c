/*
 * List row showing the distance and direction from the device's position to a target location,
 * recomputed in refresh. Position comes from LocationTracker and heading from OrientationSensor,
 * and an ArrowView beside the row draws the direction. In overlay style the image becomes the row
 * icon, otherwise it sits behind the arrow. setTarget must be called before refresh gets a
 * position fix.
 */
package de.rendavia.mticket.response;

import android.content.res.Configuration;
import android.location.Location;
import android.widget.LinearLayout;

import de.talnolor.android.ArrowView;

/**
 * Displays a list item with an arrow pointing towards a target bearing.
 */
public final class DistanceArrowScreen extends PageItem
{

	private LocationItem target = null;
	private ArrowView arrowView = null;
	private boolean arrowEnabled = true;
	private long lastUpdateTime = 0;
	private boolean showDistance = false;

	public DistanceArrowScreen(TalnolorContext app, BitmapLoader image, String label,
			boolean overlayStyle, int alpha)
	{
		super(app, label);

		arrowView = new ArrowView(context);
		if (overlayStyle)
		{
			if (image != null)
			{
				setIcon(image);
			}
		}
		else
		{
			arrowView.setBitmapBehindArrow(image);
		}
		arrowView.setAlpha(alpha);

		locationSensor = LocationTracker.getInstance(context);
	}

	public void setTarget(LocationItem target)
	{
		this.target = target;
	}

	public void setArrowEnabled(boolean arrowEnabled)
	{
		this.arrowEnabled = arrowEnabled;
	}

	@Override
	public boolean isSelectable()
	{
		return arrowEnabled;
	}

	@Override
	public boolean isTimed()
	{
		return true;
	}

	LocationTracker	locationSensor;

	@Override
	public void refresh()
	{
		long now = System.currentTimeMillis();
		// A new position is requested at most once every 90 seconds, however often refresh runs.
		if (lastUpdateTime + 90000 < now)
		{
			locationSensor.requestLocation(90000, -1, 60000, null);
			lastUpdateTime = now;
		}



		// A position of exactly 0,0 counts as no fix: the arrow is hidden and an existing subtitle
		// is kept, else a placeholder text is shown.
		if (locationSensor.getLatitude() == 0 && locationSensor.getLongitude() == 0)
		{
			if (showDistance)
			{
				setSubtitle((getSubtitle() != null && getSubtitle().length() > 0) ? getSubtitle()
						: TalnolorTexts.getText("LOCATING_UNKNOWN"));
			}
			arrowView.setArrowVisible(false);
			return;
		}
		// Stored coordinates are divided by 1,000,000 to get degrees, so 52520000 becomes 52.52.
		double lati = (double)locationSensor.getLatitude() / 1000000;
		double longi = (double)locationSensor.getLongitude() / 1000000;
		double slati = (double)target.getPosY() / 1000000;
		double slongi = (double)target.getPosX() / 1000000;

		float results[] = new float[3];
		Location.distanceBetween( lati, longi, slati, slongi, results );

		// results[0] is in metres: within the reported accuracy it is shown as inaccurate, below
		// 1000 as e.g. "742m", otherwise as kilometres, so 1534 gives "1.5km".
		if (showDistance && results != null && results.length > 0)
		{
			if (results[0] <= locationSensor.getAccuracy())
			{
				setSubtitle(TalnolorTexts.getText("LOCATING_INACCURATE"));
			}
			else
			{
				setSubtitle(results[0] < 1000 ? (int) results[0] + "m" : String.format("%.1f",results[0]/1000f) + "km");
			}
		}

		float azimuth = OrientationSensor.getInstance(context.getApp()).getAzimuth();
		if (azimuth != OrientationSensor.defaultValue)
		{
			if (context.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				azimuth += 90;
			}

			azimuth = azimuth % 360;
			// results[1] is the bearing from -180 to 180 degrees; negatives get 360 added and the
			// heading is subtracted, so bearing -90 with heading 30 gives 240.
			float orientation = (results[1] < 0 ? results[1]+360 : results[1]) - azimuth;
			if( orientation < 0 )
			{
				orientation += 360;
			}

			arrowView.setOrientation(orientation);

			arrowView.setArrowVisible(true);
		}
		else
		{
			arrowView.setArrowVisible(false);
		}

	}

	@Override
	protected void addArrowToLayout()
	{
		super.addArrowToLayout();
		rowLayout.addView(arrowView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setShowDistance(boolean dist)
	{
		showDistance = dist;
	}
}
