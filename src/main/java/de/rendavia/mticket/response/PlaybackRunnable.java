/*
 * Wraps a play call on the given Analytics controller as a Runnable.
 */
package de.rendavia.mticket.response;

class PlaybackRunnable implements Runnable {
    final Analytics controller;

    PlaybackRunnable(Analytics controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.play();
    }
}
