/*
 * Applies a user profile to the connection request screen. When a reset is forced or the profile
 * is not the one applied last, it clears both favorite endpoints and can rebuild the outbound and
 * return requests around the current position. If the profile differs from
 * CloudAccount.getProfile(), it carries disabled product filters over, and then it refreshes the
 * from/to fields. The form is refreshed on every run, and the favorites list gets a new adapter
 * built from the profile's favorites.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

class ConnectionReset implements Runnable {
    final ConnectionRequestScreen owner;
    final boolean reset;
    final UserProfile profile;

    ConnectionReset(ConnectionRequestScreen obj, boolean r, UserProfile p) {
        this.owner = obj;
        reset = r;
        profile = p;
    }

    @Override
    public void run() {
        // The comparison is by reference, so passing the same profile object again skips the
        // rebuild unless reset is true.
        if (reset || owner.lastResult != profile) {
            owner.lastResult = profile;
            owner.destinationFavorite = null;
            owner.startFavorite = null;

            /* Location item standing for the current position
            */
            LocationItem curLocItem = new LocationItem();
            curLocItem.setType(98);
            curLocItem.setName(owner.talnolorContext.getContext().getString(R.string.haf_current_position));

            // The filters are read before a reset replaces the request, so the old disabled
            // entries can still be copied into the new requests.
            Map<String, Boolean> productBackup = ConnectionRequestScreen.connectionRequest.getQixxitFilters();
            if (reset) {
                ConnectionRequestScreen.connectionRequest = new JourneyRequest(curLocItem, new LocationItem(), new DateTime());
                ConnectionRequestScreen.connectionRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences()
                        .getProducts());

                /*
                 * Return travel should leave the next day.
                 */
                DateTime tmpDate = new DateTime();
                tmpDate.setField(Calendar.DATE, tmpDate.getField (
                        Calendar.DATE) + 1);

                ConnectionRequestScreen.returnRequest = new JourneyRequest(new LocationItem(), curLocItem, tmpDate);
                ConnectionRequestScreen.returnRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
            }

            // Carry over disabled product filters if the profile differs from the current one
            if (CloudAccount.getProfile() != profile) {
                for (Iterator<Map.Entry<String, Boolean>> it =
                     productBackup.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Boolean> temp = it.next();
                    // Only entries that are explicitly false are copied, so enabled entries leave
                    // the new requests' own filter values untouched.
                    if (temp.getValue() == false) {
                        ConnectionRequestScreen.connectionRequest.getQixxitFilters().put(temp.getKey(), false);
                        ConnectionRequestScreen.returnRequest.getQixxitFilters().put(temp.getKey(), false);
                    }
                }
            }
            owner.refreshFromTo();
        }
        owner.refreshForm();
        ConnectionButtonAdapter buttonAdapter =
                new ConnectionButtonAdapter(owner.talnolorContext, owner.favoritesList, profile.getFavorites(), owner);
        owner.favoritesList.setAdapter(buttonAdapter);
    }
}
