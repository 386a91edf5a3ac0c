/*
 * Supplies the vehicle rows of a CarsharingFlyout from its vehicles list and also builds the
 * summary header. bindVehicleView serves both cases: getView passes a vehicleCount of 1 for normal
 * rows, while CarsharingFlyout passes the total count for the header. A count above 1 selects the
 * summary form: a count title, a hidden details table and booking button, and a visible close
 * button. Views are recycled through a VehicleViewHolder kept in the view's tag.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

    class VehicleListAdapter
            extends BaseAdapter {
        final CarsharingFlyout flyout;

        VehicleListAdapter(CarsharingFlyout flyout) {
            this.flyout = flyout;
        }

        @Override
        public int getCount() {
            // Includes the first vehicle, which also feeds the header when there are two or more
            // vehicles.
            return this.flyout.vehicles.size();
        }

        @Override
        public Object getItem(int position) {
            return this.flyout.vehicles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            return bindVehicleView(1, this.flyout.vehicles.get(position), view, this.flyout.talnolorContext.getContext(), position);
        }

        public View bindVehicleView(int vehicleCount, LocationItem data, View view, Context ctx, int position) {
            View adapterView = view;
            VehicleViewHolder holder;
            // A null view inflates a new item and caches its child views in a holder stored as the
            // tag. A recycled view reuses that holder instead of looking the views up again.
            if (view == null) {
                adapterView = View.inflate(ctx, R.layout.haf_map_car2go_vehicle_flyout_list_item, null);
                holder = new VehicleViewHolder(this.flyout);
                holder.typeIcon = ((ImageView) adapterView.findViewById(R.id.haf_image_type));
                holder.stationLabel = ((TextView) adapterView.findViewById(R.id.haf_label_station));
                holder.headerLabel = ((TextView) adapterView.findViewById(R.id.haf_label_header));
                holder.addressLabel = ((TextView) adapterView.findViewById(R.id.haf_car2go_vehicle_address));
                holder.tankLabel = ((TextView) adapterView.findViewById(R.id.haf_car2go_info_tank_value));
                holder.innerConditionLabel = ((TextView) adapterView.findViewById(R.id.haf_car2go_info_inner_condition_value));
                holder.outerConditionLabel = ((TextView) adapterView.findViewById(R.id.haf_car2go_info_outer_condition_value));
                holder.licensePlateLabel = ((TextView) adapterView.findViewById(R.id.haf_car2go_info_license_plate_value));
                holder.closeButton = ((ImageButton) adapterView.findViewById(R.id.haf_button_close_station));
                holder.tableView = adapterView.findViewById(R.id.haf_car2go_vehicle_table);
                holder.bookButton = adapterView.findViewById(R.id.haf_button_car2go_book);

                adapterView.setTag(holder);
            } else {
                holder = (VehicleViewHolder) adapterView.getTag();
            }
            // Single vehicles get the fixed title. With a vehicleCount of 3, the header title is
            // the formatted count string for 3.
            if (holder.stationLabel != null) {
                holder.stationLabel.setVisibility(View.VISIBLE);
                String title = "C-Smart";
                if (vehicleCount > 1) {
                    title = ctx.getString(R.string.haf_car2go_num_vehicles, Integer.valueOf(vehicleCount));
                }
                holder.stationLabel.setText(title);
                holder.stationLabel.setMaxLines(1);
            }
            if (holder.headerLabel != null) {
                String header = "";
                // The note becomes the header text; an empty note falls back to the generic
                // car-sharing string.
                if (!TextUtils.isEmpty(data.getNote())) {
                    header = data.getNote();
                } else {
                    header = ctx.getResources().getString(R.string.haf_prod_carsharing);
                }
                holder.headerLabel.setText(header);
            }
            if (holder.addressLabel != null) {
                String address = "";
                // The country and website fields are joined with ", " when both are present;
                // either one alone stands as is.
                if (!TextUtils.isEmpty(data.getCountry())) {
                    address = address + data.getCountry();
                }
                if (!TextUtils.isEmpty(data.getWebsite())) {
                    if (!TextUtils.isEmpty(address)) {
                        address = address + ", ";
                    }
                    address = address + data.getWebsite();
                }
                if (!TextUtils.isEmpty(address)) {
                    holder.addressLabel.setText(address);
                }
                boolean showAddress = !TextUtils.isEmpty(address);
                // 8 is GONE and 0 is VISIBLE. A non-empty address shows in the header, or in a row
                // only when the list holds exactly one vehicle; with two or more vehicles, every
                // row hides it.
                int addrVis = 8;
                if (showAddress) {
                    if (vehicleCount > 1) {
                        addrVis = 0;
                    } else if ((getCount() == 1) && (position == 0)) {
                        addrVis = 0;
                    }
                }
                holder.addressLabel.setVisibility(addrVis);
            }
            if ((holder.tableView != null) && (vehicleCount > 1)) {
                holder.tableView.setVisibility(View.GONE);
            }
            // The tag field is shown as a percentage, so 75 becomes "75%". An empty tag leaves the
            // label's text untouched.
            if ((holder.tankLabel != null) && (!TextUtils.isEmpty(data.getTag()))) {
                holder.tankLabel.setText(data.getTag() + "%");
            }
            if (holder.innerConditionLabel != null) {
                // The enabled flag picks the good or not-good text for the inner condition, and
                // the selected flag does the same for the outer one.
                holder.innerConditionLabel.setText(conditionText(data.getEnabled(), ctx));
            }
            if (holder.outerConditionLabel != null) {
                holder.outerConditionLabel.setText(conditionText(data.getSelected(), ctx));
            }
            if ((holder.licensePlateLabel != null) && (!TextUtils.isEmpty(data.getUrl()))) {
                holder.licensePlateLabel.setText(data.getUrl());
            }
            if (holder.bookButton != null) {
                // A new listener on each bind ties the button to the vehicle shown now, which
                // matters when a view is recycled for another position.
                holder.bookButton.setOnClickListener(new VehicleBookingClickListener(this.flyout, data));

                int bookingVis = 0;
                if (vehicleCount > 1) {
                    bookingVis = 8;
                }
                holder.bookButton.setVisibility(bookingVis);
            }
            if (holder.typeIcon != null) {
                LocationItem item = data;
                // Single rows get their icon from a fresh item that carries only distance,
                // subtitle and type, so no other field affects it. The header uses the full item.
                if (vehicleCount < 2) {
                    item = new LocationItem();
                    item.setDistance(data.getDistance());
                    item.setSubtitle(data.getSubtitle());
                    item.setType(data.getType());
                }
                holder.typeIcon.setImageBitmap(this.flyout.imageProvider.getPoiIcon(item));
            }
            // The close button follows the same rule as the address: it shows in the header, or
            // when only one vehicle is listed.
            if (holder.closeButton != null) {
                holder.closeButton.setOnClickListener(new AdapterCloseListener(this));

                int closeVis = 8;
                if (vehicleCount > 1) {
                    closeVis = 0;
                } else if ((getCount() == 1) && (position == 0)) {
                    closeVis = 0;
                }
                holder.closeButton.setVisibility(closeVis);
            }
            return adapterView;
        }

        private String conditionText(boolean condition, Context ctx) {
            return ctx.getResources().getString(condition ? R.string.haf_car2go_condition_good : R.string.haf_car2go_condition_not_good);
        }
    }
