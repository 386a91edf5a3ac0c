/*
 * Runs a continuation on a task, as a Runnable handed to an executor, and settles the source with
 * the continuation's outcome.
 */
package de.rendavia.mticket.response;

import java.util.concurrent.CancellationException;

/**
 * Runs a continuation and completes the source with its value, its exception, or as cancelled.
 */
final class ContinuationRunner implements Runnable {

    private final Continuation continuation;
    private final Task task;
    private final TaskCompletionSource source;

    ContinuationRunner(Continuation continuation, Task task, TaskCompletionSource source) {
        this.continuation = continuation;
        this.task = task;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            source.setResult(continuation.then(task));
        } catch (CancellationException e) {
            // CancellationException is caught before the general Exception handler, so a
            // continuation that throws it cancels the source instead of failing it.
            source.setCancelled();
        } catch (Exception e) {
            source.setError(e);
        }
    }
}
