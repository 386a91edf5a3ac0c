/*
 * Relays stream progress to an Analytics controller: ticks go straight to its progressListener,
 * while completion is posted to its handler, which then calls handleComplete.
 */
package de.rendavia.mticket.response;

final class ProgressBridge implements StreamProgressListener {
    final Analytics controller;

    ProgressBridge(Analytics controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        controller.handler.post(new ProgressPostRunnable(this));
    }

    @Override
    public void onTick(long percentage) {
        controller.progressListener.onTick(percentage);
    }
}
