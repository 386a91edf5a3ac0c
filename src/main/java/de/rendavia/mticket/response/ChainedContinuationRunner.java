/*
 * Runs a continuation that returns a task, then copies the outcome of that inner task onto the
 * source. A cancelled inner task cancels the source, a faulted one passes on its exception, and
 * otherwise its result is set. A null inner task completes the source with null. A
 * CancellationException thrown by the continuation cancels the source, and any other exception
 * faults it.
 */
package de.rendavia.mticket.response;

import java.util.concurrent.CancellationException;

/**
 * Runs a continuation that returns a task and completes the source the way that task completes.
 */
final class ChainedContinuationRunner implements Runnable {

    private final Continuation continuation;
    private final Task task;
    private final TaskCompletionSource source;

    ChainedContinuationRunner(Continuation continuation, Task task, TaskCompletionSource source) {
        this.continuation = continuation;
        this.task = task;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            Task next = (Task) continuation.then(task);
            if (next == null) {
                source.setResult(null);
                return;
            }
            // Copying runs on the immediate executor, so the source completes on the thread that
            // finishes the inner task.
            next.continueWith(new Continuation<Object, Void>() {
                @Override
                public Void then(Task<Object> done) {
                    // Cancellation is checked before fault, so a cancelled inner task never
                    // reaches the source as an error.
                    if (done.isCancelled()) {
                        source.setCancelled();
                    } else if (done.isFaulted()) {
                        source.setError(done.getException());
                    } else {
                        source.setResult(done.getResult());
                    }
                    return null;
                }
            }, Task.IMMEDIATE_EXECUTOR);
        } catch (CancellationException e) {
            source.setCancelled();
        } catch (Exception e) {
            source.setError(e);
        }
    }
}
