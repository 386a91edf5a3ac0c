package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Every getter reads the state fields under lock. Instances come only from create, which wraps
 * each one in a TaskCompletionSource; completion goes through that source.
 */
public class Task<TResult> {

    public static final ExecutorService THREAD_POOL_EXECUTOR = TaskExecutors.createThreadPool();
    /**
     * Default executor for the continueWith and continueWithTask overloads that take no Executor.
     */
    private static final Executor BACKGROUND_EXECUTOR =
            new BackgroundExecutor();
    public static final Executor IMMEDIATE_EXECUTOR = new ImmediateExecutor();

    /**
     * The object used to lock on.
     */
    final Object lock = new Object();

    /**
     * Whether the task has been completed.
     */
    boolean completed;

    /**
     * Whether the task has been cancelled.
     */
    boolean cancelled;

    /**
     * The result of the task, if set.
     */
    TResult result;

    /**
     * The exception that the task threw if it was faulted.
     */
    Exception exception;

    /**
     * The list of continuations to call when completed.
     */
    private List<Continuation<TResult, Void>> listeners = new ArrayList<>();

    private Task() {
    }

    /**
     * Raw types: the returned source is unparameterized, so the result type is unchecked at every
     * caller.
     */
    public static TaskCompletionSource create() {
        Task r = new Task();
        return new TaskCompletionSource(Objects.requireNonNull(r));
    }

    /**
     * Whether this task has completed.
     *
     * @return {@code true} if this task has completed, {@code false} otherwise.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Whether this task has been cancelled.
     *
     * @return {@code true} if this task was cancelled, {@code false} otherwise.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * Whether this task has faulted. A task is considered faulted if it threw an exception.
     *
     * @return {@code true} if this task threw an exception, {@code false} otherwise.
     */
    public boolean isFaulted() {
        synchronized (lock) {
            return exception != null;
        }
    }

    /**
     * Gets the result of this task.
     *
     * @return the result of the task or {@code null} if no result has been set.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Gets the exception that was thrown in the task if a exception occurred.
     *
     * @return The exception that was thrown in the task or {@code null} if no exception was
     * thrown.
     */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * Creates a completed task with the given result.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource source = create();
        source.setResult(result);
        return source.getTask();
    }

    /**
     * Creates a faulted task with the given error.
     */
    public static <TResult> Task<TResult> forException(Exception error) {
        TaskCompletionSource source = create();
        source.setError(error);
        return source.getTask();
    }

    /**
     * Creates a cancelled task.
     */
    public static <TResult> Task<TResult> forCancellation() {
        TaskCompletionSource source = create();
        source.setCancelled();
        return source.getTask();
    }


    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation,
            final Executor executor) {

        final TaskCompletionSource source;
        boolean completed;

        source = Task.create();
        // Checking completion and adding the listener under one lock means a continuation is
        // either queued before notifyListeners drains the list, or sees the task as completed.
        // isCompleted takes the same monitor again, which Java allows.
        synchronized (lock) {
            completed = isCompleted();
            if (!completed) {
                listeners.add(
                        new ContinueWithListener(this, source, continuation, executor));
            }
        }

        // Runs after the lock is released, so the continuation is handed to the executor without
        // holding this task's monitor.
        if (completed) {
            runContinuation(source, continuation, this, executor);
        }
        return source.getTask();
    }
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {

        return continueWith(continuation, BACKGROUND_EXECUTOR);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation,
            final Executor executor) {

        final TaskCompletionSource source = create();
        boolean completed;

        // Same check-then-register step as continueWith, but the listener expects the continuation
        // to return a Task.
        synchronized (lock) {
            completed = isCompleted();
            if (!completed) {
                listeners.add(
                        new ContinueWithTaskListener(this, source, continuation, executor));
            }
        }

        if (completed) {
            runTaskContinuation(source, continuation, this, executor);
        }
        return source.getTask();
    }

    /**
     * Lets a continuation that returns a plain value go through the Task-returning path by
     * wrapping it in a TaskChainContinuation.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTaskChain(
            final Continuation<TResult, TContinuationResult> continuation,
            final Executor executor) {
        return continueWithTask(new TaskChainContinuation(this, continuation), executor);
    }
    /**
     * This one-argument overload goes through continueWithTaskChain, so the continuation returns a
     * value, not a Task, unlike the two-argument continueWithTask.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, TContinuationResult> continuation) {
        return continueWithTaskChain(continuation, BACKGROUND_EXECUTOR);
    }

    static void runContinuation(final TaskCompletionSource source,
                                final Continuation continuation,
                                final Task task,
                                final Executor executor) {
        executor.execute(new ContinuationRunner(continuation, task, source));
    }

    static void runTaskContinuation(final TaskCompletionSource source,
                                    final Continuation continuation,
                                    final Task task,
                                    final Executor executor) {
        executor.execute(new ChainedContinuationRunner(continuation, task, source));
    }

    /**
     * Calls all the listeners in a synchronized way.
     */
    final void notifyListeners() {
        // Listeners run while lock is held, so a listener must not block on another thread that
        // needs this task's lock.
        synchronized (lock) {
            for (Continuation<TResult, Void> listener : listeners) {
                try {
                    listener.then(this);
                }
                catch (RuntimeException e) {
                    // A throwing listener ends the loop: later listeners are not called and the
                    // list is not cleared. Checked exceptions are rethrown wrapped in
                    // RuntimeException.
                    throw e;
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // After this point continueWith must never reach listeners.add, so completed has to be
            // set before notifyListeners is called.
            listeners = null;
        }
    }
}
