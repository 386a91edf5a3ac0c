/*
 * Adapts a continuation into a completion callback. When the watched task finishes, then hands the
 * stored task, source, continuation and executor to Task.runContinuation, which carries the work
 * on from there.
 */
package de.rendavia.mticket.response;

import java.util.concurrent.Executor;

/**
 * Registered on an unfinished task by continueWith: runs the continuation once the task completes.
 */
final class ContinueWithListener<TResult, TContinuationResult> implements Continuation<TResult, Void> {

    private final Task<TResult> task;
    private final TaskCompletionSource source;
    private final Continuation<TResult, TContinuationResult> continuation;
    private final Executor executor;

    ContinueWithListener(Task<TResult> task, TaskCompletionSource source,
                         Continuation<TResult, TContinuationResult> continuation, Executor executor) {
        this.task = task;
        this.source = source;
        this.continuation = continuation;
        this.executor = executor;
    }

    @Override
    public Void then(Task<TResult> completed) {
        // The task given to the constructor is passed on, not the completed argument.
        Task.runContinuation(source, continuation, task, executor);
        return null;
    }
}
