/*
 * Resolves the position at the given index and mode to a displayable address. It writes that
 * address into each endpoint of the shared outbound request that has type 98, and mirrors it into
 * the opposite endpoint of the return request. It then posts ConnectionLoadDone to the UI thread.
 */
package de.rendavia.mticket.response;

class ConnectionLoader implements Runnable {
    final ConnectionRequestScreen owner;
    final int index;
    final int mode;

    ConnectionLoader(ConnectionRequestScreen obj, int i, int m) {
        this.owner = obj;
        index = i;
        mode = m;
    }

    @Override
    public void run() {
        String displayableName = TalnolorUtils.getAddressFromLocation(owner.talnolorContext, index, mode);


        // The two checks are independent, so if start and target both have type 98, each gets its
        // own new item with the same name.
        if (ConnectionRequestScreen.connectionRequest.getStartLocation().getType() == 98) {
            LocationItem loc = new LocationItem(displayableName, mode, index);
            loc.setType(98);
            loc.setName(displayableName);
            ConnectionRequestScreen.connectionRequest.setStartLocation(loc);
            ConnectionRequestScreen.returnRequest.setTargetLocation(loc);
        }
        if (ConnectionRequestScreen.connectionRequest.getTargetLocation().getType() == 98) {
            LocationItem loc = new LocationItem(displayableName, mode, index);
            loc.setType(98);
            loc.setName(displayableName);
            ConnectionRequestScreen.connectionRequest.setTargetLocation(loc);
            ConnectionRequestScreen.returnRequest.setStartLocation(loc);
        }

        owner.talnolorContext.getApp().runOnUiThread(new ConnectionLoadDone(this));
    }
}
