/*
 * Adapts argument-less session callbacks into AlternateSessionObserver calls, each carrying the
 * session given at construction. Unlike EventBridge, onEnd forwards only the end event, with no
 * completion call.
 */
package de.rendavia.mticket.response;

/**
 * Forwards the events of a MediaSession to an AlternateSessionObserver.
 */
final class AlternateEventBridge extends EventListenerBase {
    private final MediaSession source;
    private final AlternateSessionObserver delegate;

    public AlternateEventBridge(MediaSession source, AlternateSessionObserver delegate) {
        this.source = source;
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        delegate.onStart(source);
    }

    @Override
    public void onProgress(int percentage) {
        // The percentage is passed through unchanged; no range check happens here.
        delegate.onProgress(source, percentage);
    }

    @Override
    public void onEnd() {
        delegate.onEnd(source);
    }

    @Override
    public void onPause() {
        delegate.onPause(source);
    }

    @Override
    public void onResume() {
        delegate.onResume(source);
    }
}
