package de.rendavia.mticket.response;

/**
 * Controller for a stream of TimedLabel objects.
 */
interface StreamController {
    /**
     * Starts the stream.
     */
    void start();

    /**
     * Sets the listener.
     * @param listener An implementation of StreamProgressListener.
     */
    void setListener(StreamProgressListener listener);

    /**
     * Sets whether the stream loops.
     * @param loop whether to loop.
     */
    void setLooping(boolean loop);

    /**
     * Sets the sources from the given array of TimedLabel objects.
     * @param sources the TimedLabel items.
     */
    void setSources(TimedLabel[] sources);
}
