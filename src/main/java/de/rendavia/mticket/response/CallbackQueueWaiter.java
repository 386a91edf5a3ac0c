/*
 * Blocks the calling thread by polling CallbackQueue.isReady every 100 ms; an interrupted sleep is
 * logged and the loop simply goes on.
 */
package de.rendavia.mticket.response;

final class CallbackQueueWaiter implements Runnable {
    @Override
    public void run() {
        while (!CallbackQueue.isReady()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                Config.logError("Data Callback - Data Callback Queue Is Interrupted(%s)", e.getMessage());
            }
        }
    }
}
