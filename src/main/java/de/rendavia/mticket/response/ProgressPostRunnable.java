package de.rendavia.mticket.response;

/**
 * Posts the completion event in a handler.
 */
class ProgressPostRunnable implements Runnable {
    final ProgressBridge bridge;

    ProgressPostRunnable(ProgressBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Runs on the handler that ProgressBridge posted it to.
     */
    @Override
    public void run() {
        bridge.controller.handleComplete();
    }
}
