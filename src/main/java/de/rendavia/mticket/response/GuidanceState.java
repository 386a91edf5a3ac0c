/*
 * Keeps the active guidance trip, its route request and its related trips in memory, mirrored in a
 * RecordStoreCache under "guidance." keys so they can be rebuilt later. Getters return the
 * in-memory value first and otherwise rebuild it from storage. getConnection also reparses the
 * numbered related trips and merges them into the main trip. Setting a different trip or calling
 * stopGuidance clears the stored guidance keys, calls deleteFrom(-100) on the ConnectionCache and
 * broadcasts a guidance-end intent to TalnolorGuidanceReceiver.
 */
package de.rendavia.mticket.response;

import android.content.Intent;

import de.talnolor.android.TalnolorGuidanceReceiver;

import java.util.Vector;

public class GuidanceState {

    private Trip connection;
    private Trip[] recConnections;
    private JourneyRequest routePoint;
    private RecordStoreCache storage;

    GuidanceState(RecordStoreCache storage) {
        this.storage = storage;
    }

    /**
     * Only a trip unequal to the current one resets guidance, which also drops the route point and
     * the related trips. equals is called on the argument, so it must not be null.
     */
    public void setConnection(Trip connection, TalnolorContext ctx) {
        if (!connection.equals(this.connection)) {
            stopGuidance(ctx);

            this.connection = connection;
            storage.putString(
                    "guidance.connection",
                    ConnectionParser.connectionToJson(connection, CloudAccount.context));
        }
    }

    public Trip getConnection(TalnolorContext ctx) {
        if (connection != null) {
            return connection;
        }
        String json = storage.getString("guidance.connection");
        if (json == null) {
            return null;
        }

        // The main trip is parsed with id -1 and flag true; related trips below use flag false.
        Trip connection = ConnectionParser.parseFirstConnection(json, CloudAccount.context, -1, true);
        if (connection == null) {
            return null;
        }

        this.connection = connection;

        ConnectionCache.getInstance(ctx).deleteFrom(-100);

        // Related trips sit under suffixes 0, 1, 2 and so on, and reading stops at the first
        // missing index. Each gets id cnt - 100, so index 2 gets -98.
        int cnt = 0;
        Vector<Trip> connVector = new Vector<Trip>(1);
        while ((json = storage.getString("guidance.connection.rec_conn." + cnt)) != null) {
            Trip recConnection = ConnectionParser.parseFirstConnection(json, CloudAccount.context, cnt - 100, false);
            if (recConnection != null) {
                connVector.addElement(recConnection);
            }
            cnt++;
        }

        recConnections = new Trip[connVector.size()];
        connVector.copyInto(recConnections);

        connection.mergeTrips(recConnections);

        return connection;
    }

    public void setRoutePoint(JourneyRequest routePoint) {
        this.routePoint = routePoint;
        storage.put("guidance.rp", routePoint.toBytes());
    }

    public JourneyRequest getRoutePoint() {
        if (routePoint != null) {
            return routePoint;
        } else if (storage.contains("guidance.rp"))
            return new JourneyRequest(storage.get("guidance.rp"));
        else
            return null;
    }

    /**
     * Guidance counts as active only when both the route point and the trip are stored; the
     * in-memory fields are not consulted.
     */
    public boolean hasGuidance() {
        return storage != null && storage.contains("guidance.rp") && storage.contains("guidance.connection");
    }

    public void stopGuidance(TalnolorContext ctx) {
        routePoint = null;
        storage.remove("guidance.rp");

        connection = null;
        storage.remove("guidance.connection");

        ConnectionCache.getInstance(ctx).deleteFrom(-100);

        // Keys for related trips known in memory or still found in storage are removed.
        for (int i = 0; (recConnections != null && i < recConnections.length)
                || storage.contains("guidance.connection.rec_conn." + i); i++) {
            storage.remove("guidance.connection.rec_conn." + i);
        }

        recConnections = null;

        Intent intent = new Intent(ctx.getContext(), TalnolorGuidanceReceiver.class);
        intent.setAction("de.talnolor.android.ACTION_GUIDANCE_END");
        ctx.getContext().sendBroadcast(intent);
    }

    public void setRecConnections(Trip[] recConnections) {
        this.recConnections = recConnections;

        // Null entries are skipped but keep their index, so the read loop in getConnection stops
        // at that gap.
        for (int i = 0; i < recConnections.length; i++) {
            if (recConnections[i] != null)
                storage.putString(
                        "guidance.connection.rec_conn." + i,
                        recConnections[i].getRouteText(CloudAccount.context));
        }
    }
}
