package de.rendavia.mticket.response;

public interface StreamProgressListener {

    /**
     * Called on progress.
     *
     * @param percentage the progress value.
     */
    void onTick(long percentage);

    /**
     * ProgressBridge reposts this call to a handler instead of acting on the calling thread.
     */
    void onComplete();
}
