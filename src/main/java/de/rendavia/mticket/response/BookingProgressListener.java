package de.rendavia.mticket.response;

/**
 * Callback for tasks that report progress as a percentage.
 */
public interface BookingProgressListener {
    /**
     * Called by a task that is notifying about its progress.
     *
     * @param percentCompleted the progress of the task
     */
    public void onProgress(int percentCompleted);
}
