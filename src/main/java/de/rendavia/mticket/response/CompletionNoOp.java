/*
 * Done callback that does nothing when the adapter's search task finishes cancelling.
 */
package de.rendavia.mticket.response;

class CompletionNoOp implements DoneCallback {
    final LocationSearchAdapter adapter;

    CompletionNoOp(LocationSearchAdapter a) {
        adapter = a;
    }

    @Override
    public void onDone() {
    }
}
