package de.rendavia.mticket.response;

/**
 * Stand-in for the media event listener of an analytics library; each event does nothing unless
 * a subclass overrides it.
 */
abstract class EventListenerBase {
    public void onStart() {
    }

    public void onProgress(int percentage) {
    }

    public void onEnd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
