package de.rendavia.mticket.response;

/**
 * Represents a continuation to be run following a {@link Task}.
 *
 * @param <TTaskResult>         The type for the completed {@link Task}'s result.
 * @param <TContinuationResult> The result type of the {@link Continuation} {@link #then} method.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Callback method to be invoked when the source {@code Task} has been completed.
     *
     * @param task the source {@link Task}
     *
     * @return the result of the continuation
     */
    TContinuationResult then(Task<TTaskResult> task);
}
