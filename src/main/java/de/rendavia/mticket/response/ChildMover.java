package de.rendavia.mticket.response;

/**
* Asynchronous animation for a movement of an element inside the main layout.
*/
class ChildMover implements Runnable {

    final ResponsePage owner;
    final int fromIndex;
    final int toIndex;

    ChildMover(ResponsePage owner, int fromIndex, int toIndex) {
        this.owner = owner;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        // The worker thread only hands the move to the UI thread, where view changes must happen.
        owner.talnolorContext.getApp().runOnUiThread(new ChildMoveAnimator(this));
    }

}
