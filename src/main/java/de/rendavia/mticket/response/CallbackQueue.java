package de.rendavia.mticket.response;

/**
 * Stand-in for the analytics data callback queue, which is not rebuilt here: it is always ready,
 * so CallbackQueueWaiter returns at once.
 */
final class CallbackQueue {
    static boolean isReady() {
        return true;
    }
}
