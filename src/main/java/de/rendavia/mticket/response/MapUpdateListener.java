/*
 * Shows the outward and return tabs of the parent ConnectionOverviewScreen when the action is the
 * exact EMPTY_ACTION instance. Other actions and other parents are ignored.
 */
package de.rendavia.mticket.response;

class MapUpdateListener implements ActionListener {
    final ConnectionDetailsFragment owner;

    MapUpdateListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment context) {
        if (TravellerReductionsScreen.EMPTY_ACTION == action && (this.owner.parentScreen instanceof ConnectionOverviewScreen)) {
            ((ConnectionOverviewScreen) this.owner.parentScreen).showOutwardReturnTabs();
        }
    }
}
