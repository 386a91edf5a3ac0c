/*
 * Builds the map flyout for a location item by inflating one layout in the constructor and wiring
 * its views. Only for type 98 does it set a header text and start a background thread that may
 * later fill in the station name. The item's POI icon is set in every case. The close button gets
 * a CloseFlyoutClickListener, and the set-station button carries the item as its tag, which
 * SetStationClickListener reads back on click.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

public class CurrentPositionFlyout extends FlyoutContent {

	private ViewGroup flyoutView;
	/**
	 * This is package-visible because SetStationClickListener passes the tagged item to its
	 * onPoiSelected.
	 */
	MapMarkerRenderer selectionHandler;

	public CurrentPositionFlyout(TalnolorContext context, LocationItem content,
			MapDisplay owner, MapMarkerRenderer listener) {
		super(context, content, owner);
		// This must be assigned before buildView runs, because buildView calls getPoiIcon on it.
		selectionHandler = listener;
		buildView();
	}

	private void buildView() {
		LayoutInflater inflater = LayoutInflater.from(talnolorContext.getContext());
		flyoutView = (ViewGroup) inflater.inflate(R.layout.haf_map_currpos_flyout, null);

		HafTextView stationName = (HafTextView) flyoutView
				.findViewById(R.id.haf_label_station);
		HafTextView typeLabel = (HafTextView) flyoutView.findViewById(R.id.haf_label_header);
		ImageView typeImage = (ImageView) flyoutView.findViewById(R.id.haf_image_type);

		// 98: current position
		if (content.getType() == 98) {
			typeLabel.setText(talnolorContext.getContext().getResources()
					.getString(R.string.haf_current_pos));
			new Thread(new StationNameLoader(this, stationName)).start();
		}
		typeImage.setImageBitmap(selectionHandler.getPoiIcon(content));

		flyoutView.findViewById(R.id.haf_button_close_station).setOnClickListener(
				new CloseFlyoutClickListener(this));
		flyoutView.findViewById(R.id.haf_button_set_station).setTag(content);
		flyoutView.findViewById(R.id.haf_button_set_station).setOnClickListener(
				new SetStationClickListener(this));
	}

	@Override
	public View getContentView() {
		return flyoutView;
	}
}
