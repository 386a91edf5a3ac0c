/*
 * Completion callback for continuations that themselves return a Task. Once the watched task
 * finishes, then forwards the stored task, source, continuation and executor to
 * Task.runTaskContinuation, which carries the work on from there.
 */
package de.rendavia.mticket.response;

import java.util.concurrent.Executor;

/**
 * Registered on an unfinished task by continueWithTask: runs the task-returning continuation once
 * the task completes.
 */
final class ContinueWithTaskListener<TResult, TContinuationResult> implements Continuation<TResult, Void> {

    private final Task<TResult> task;
    private final TaskCompletionSource source;
    private final Continuation<TResult, Task<TContinuationResult>> continuation;
    private final Executor executor;

    ContinueWithTaskListener(Task<TResult> task, TaskCompletionSource source,
                             Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor) {
        this.task = task;
        this.source = source;
        this.continuation = continuation;
        this.executor = executor;
    }

    @Override
    public Void then(Task<TResult> completed) {
        // The task captured at construction is passed, not the completed argument. The Void return
        // is always null.
        Task.runTaskContinuation(source, continuation, task, executor);
        return null;
    }
}
