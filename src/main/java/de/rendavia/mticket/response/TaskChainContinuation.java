package de.rendavia.mticket.response;

/**
 * Turns a continuation that returns a value into one that returns a completed task of it.
 */
final class TaskChainContinuation<TResult, TContinuationResult> implements Continuation<TResult, Task<TContinuationResult>> {

    private final Task<TResult> task;
    private final Continuation<TResult, TContinuationResult> continuation;

    TaskChainContinuation(Task<TResult> task, Continuation<TResult, TContinuationResult> continuation) {
        this.task = task;
        this.continuation = continuation;
    }

    @Override
    public Task<TContinuationResult> then(Task<TResult> completed) {
        return Task.forResult(continuation.then(task));
    }
}
