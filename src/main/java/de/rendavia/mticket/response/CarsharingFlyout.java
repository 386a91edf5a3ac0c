/*
 * Shows a car-sharing location and its child items as a list inside a flyout. The constructor
 * collects the vehicles first: the given item, then its children. Only then does it inflate the
 * layout, because the adapter reads that list while it is built. With more than one vehicle, a
 * summary header built from the first item sits above the rows.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

    public class CarsharingFlyout
            extends FlyoutContent {
        private ViewGroup flyoutView;
        MapMarkerRenderer imageProvider;
        List<LocationItem> vehicles = new LinkedList<>();
        static final SimpleDateFormat TS_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

        public CarsharingFlyout(TalnolorContext talnolorContext, LocationItem content, MapDisplay owner, MapMarkerRenderer imageProvider) {
            super(talnolorContext, content, owner);
            this.imageProvider = imageProvider;
            this.vehicles.add(content);
            if (this.content.getChildren() != null) {
                this.vehicles.addAll(this.content.getChildren());
            }
            setupFlyout();
        }

        /**
         * True only when the subtitle is exactly "CARSHARING" and the note contains the marker
         * string checked here, ignoring case. An empty or null note returns false before
         * toLowerCase is reached.
         */
        public static boolean isCar2GoVehicle(LocationItem vehicle) {
            return ("CARSHARING".equals(vehicle.getSubtitle())) && (!TextUtils.isEmpty(vehicle.getNote())) && (vehicle.getNote().toLowerCase().indexOf("car2go") >= 0);
        }

        private void setupFlyout() {
            this.flyoutView = ((ViewGroup) LayoutInflater.from(this.talnolorContext.getContext()).inflate(R.layout.haf_map_car2go_vehicle_flyout, null));
            ListView vehicleList = (ListView) this.flyoutView.findViewById(R.id.haf_car2go_cars_flyout_list);
            if (vehicleList != null) {
                VehicleListAdapter adapter = new VehicleListAdapter(this);
                // The header gets the full count as vehicleCount, so bindVehicleView renders the
                // summary form: a count title, no details table and no booking button. The header
                // is attached before setAdapter is called.
                if (adapter.getCount() > 1) {
                    vehicleList.addHeaderView(adapter.bindVehicleView(adapter.getCount(), this.vehicles.get(0), null, this.talnolorContext.getContext(), 0));
                }
                vehicleList.setAdapter(adapter);
            }
        }

        @Override
        public View getContentView() {
            return this.flyoutView;
        }
    }
