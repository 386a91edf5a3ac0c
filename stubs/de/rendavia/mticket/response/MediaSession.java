package de.rendavia.mticket.response;

/**
 * Stand-in for a media session of an analytics library; the event bridges pass it to their
 * observers.
 */
class MediaSession {
}
