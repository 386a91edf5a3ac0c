package de.rendavia.mticket.response;

/**
 * Completes its {@link Task} once, with a result, an error or as cancelled, and then runs the
 * task's continuations.
 */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task;

    public TaskCompletionSource(Task<TResult> task) {
        this.task = task;
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        complete(result, null, false);
    }

    public void setError(Exception error) {
        complete(null, error, false);
    }

    public void setCancelled() {
        complete(null, null, true);
    }

    /**
     * @throws IllegalStateException when the task has already completed
     */
    private void complete(TResult result, Exception error, boolean cancelled) {
        synchronized (task.lock) {
            if (task.completed) {
                throw new IllegalStateException("Cannot complete a task that is already completed.");
            }
            task.completed = true;
            task.result = result;
            task.exception = error;
            task.cancelled = cancelled;
            task.lock.notifyAll();
            task.notifyListeners();
        }
    }
}
