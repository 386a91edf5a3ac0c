/*
 * Builds the car info dialog's content from the fields of its CarInfoDialogFragment. It inflates
 * the layout, fills image, address, tank level, conditions, license plate and info lines, and
 * wires the close button to CarInfoCloseListener. Every view lookup is null-checked, so a layout
 * lacking a view just skips that field.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

class CarInfoDialog extends Dialog {

	final CarInfoDialogFragment fragment;

	CarInfoDialog(CarInfoDialogFragment f, Context context) {
		super(context);
		fragment = f;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.haf_car2go_dialog_title);

		View contentView = View.inflate(fragment.talnolorContext.getContext(), R.layout.haf_car2go_info_dialog, null);

		ImageView image = (ImageView) contentView.findViewById(R.id.haf_image_type);
		if (image != null) {
			BitmapLoader loader = new BitmapLoader(fragment.talnolorContext, "haf_map_carsharing");
			image.setImageBitmap(loader.getBitmap());
		}

		TextView adr = (TextView) contentView.findViewById(R.id.haf_label_ca2go_adr);
		if (adr != null) {
			adr.setText(fragment.address);
		}

		TextView tank = (TextView) contentView.findViewById(R.id.haf_car2go_info_tank_value);
		if (tank != null) {
			// A null or empty tank level leaves the inflated text; otherwise a percent sign is
			// appended, so "75" shows as "75%".
			if (!TextUtils.isEmpty(fragment.tankLevel)) {
				tank.setText(fragment.tankLevel + "%");
			}
		}

		TextView condition = (TextView) contentView.findViewById(R.id.haf_car2go_info_condition_value);
		Resources res = fragment.talnolorContext.getContext().getResources();
		if (condition != null) {
			// Two lines, inner then outer condition; only the exact string GOOD picks the good
			// text, so null or any other value, lowercase good included, shows the not-good text.
			condition.setText(String.format("%s %s\n%s %s",
					res.getString(R.string.haf_car2go_info_inner_condition_short),
					res.getString("GOOD".equals(fragment.innerCondition) ? R.string.haf_car2go_condition_good : R.string.haf_car2go_condition_not_good),
					res.getString(R.string.haf_car2go_info_outer_condition_short), 
					res.getString("GOOD".equals(fragment.outerCondition) ? R.string.haf_car2go_condition_good : R.string.haf_car2go_condition_not_good)));
		}

		TextView lp = (TextView) contentView.findViewById(R.id.haf_car2go_info_license_plate_value);
		if (lp != null) {
			if (!TextUtils.isEmpty(fragment.licensePlate)) {
				lp.setText(fragment.licensePlate);
			}
		}

		TextView info = (TextView) contentView.findViewById(R.id.haf_car2go_info_info);
		if (info != null) {
			// Joins the lines with newlines and no trailing one, so {"a","b"} becomes "a\nb"; a
			// null or empty array leaves the view as inflated.
			if (fragment.infoLines != null && fragment.infoLines.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < fragment.infoLines.length; i++) {
					sb.append(fragment.infoLines[i]);
					if (i < fragment.infoLines.length - 1) {
						sb.append("\n");
					}
				}
				info.setText(sb.toString());
			}
		}

		View button = contentView.findViewById(R.id.car2go_button_close);
		if (button != null) {
			button.setOnClickListener(new CarInfoCloseListener(this));
		}
		// Set last, once every child is filled and wired.
		setContentView(contentView);
	}
}
