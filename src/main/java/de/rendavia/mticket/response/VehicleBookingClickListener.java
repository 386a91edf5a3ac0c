/*
 * On a booking click, logs a purchase tracking event, then opens the vehicle's extra value as a
 * VIEW intent limited to one app package. When no activity in that package can handle the intent,
 * it opens the vehicle's code as a URI instead.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;
import java.util.HashMap;

    class VehicleBookingClickListener
            implements View.OnClickListener {

        final CarsharingFlyout flyout;
        private LocationItem vehicle;

        public VehicleBookingClickListener(CarsharingFlyout flyout, LocationItem data) {
            super();
            this.flyout = flyout;
            this.vehicle = data;
        }

        @Override
        public void onClick(View view) {
            HashMap<String, Object> categories = new HashMap<>();


            Date dNow = new Date(System.currentTimeMillis());

            String purchaseid = CarsharingFlyout.TS_FORMAT.format(dNow);

            // Always six digits (100000 to 999999). Appended to the 12-digit minute timestamp, it
            // makes an 18-character purchase id.
            int n = (int) (Math.random() * 900000d + 100000);

            purchaseid = purchaseid + n;

            categories.put("aussprung_karte", "aussprung_karte");

            categories.put("booking", "booking");
            categories.put("&&products", "Carsharing;car2Go;1;0.0");

            categories.put("m.purchase", 1);
            categories.put("m.purchaseid", purchaseid);


            this.flyout.trackEvent("aussprung_karte", null, null, categories);

            Intent i = new Intent();
            i.setPackage("com.car2go");
            // Needed because startActivity is called on the application context rather than on an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.setData(Uri.parse(vehicle.getExtra()));
            i.setAction("android.intent.action.VIEW");

            if (this.flyout.talnolorContext.getApp().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {

                // With no matching activity and an empty code, the click does nothing beyond the
                // tracking event.
                if (!TextUtils.isEmpty(vehicle.getCode())) {
                    TalnolorUtils.openUri(this.flyout.talnolorContext, Uri.parse(vehicle.getCode()));
                }

            } else {

                this.flyout.talnolorContext.getApp().startActivity(i);

            }

        }
    }
