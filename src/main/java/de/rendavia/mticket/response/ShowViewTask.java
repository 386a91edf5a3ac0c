package de.rendavia.mticket.response;

class ShowViewTask implements Runnable {
    final ConnectionDetailsFragment owner;

    ShowViewTask(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Visibility 0 is VISIBLE.
        this.owner.infoLayer.setVisibility(0);
    }
}
