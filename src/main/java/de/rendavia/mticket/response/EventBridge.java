/*
 * Adapts argument-less session callbacks into SessionObserver calls, each carrying the session
 * given at construction.
 */
package de.rendavia.mticket.response;

/**
 * Forwards the events of a MediaSession to a SessionObserver.
 */
final class EventBridge extends EventListenerBase {
    private final MediaSession source;
    private final SessionObserver delegate;

    public EventBridge(MediaSession source, SessionObserver delegate) {
        this.source = source;
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        delegate.onStart(source);
    }

    @Override
    public void onProgress(int percentage) {
        delegate.onProgress(source, percentage);
    }

    @Override
    public void onEnd() {
        // Completion is reported before the end event, so on each end the observer receives
        // onComplete first and onEnd second.
        delegate.onComplete(source);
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
