package de.rendavia.mticket.response;

/**
 * Stand-in for an analytics library's observer of a media session's events, without a
 * completion event.
 */
interface AlternateSessionObserver {
    void onStart(MediaSession session);

    void onProgress(MediaSession session, int percentage);

    void onEnd(MediaSession session);

    void onPause(MediaSession session);

    void onResume(MediaSession session);
}
