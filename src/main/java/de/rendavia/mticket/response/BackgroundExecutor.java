/*
 * Hands each command, unwrapped, to the shared Task pool, which has no queue of its own.
 */
package de.rendavia.mticket.response;

import java.util.concurrent.Executor;

/**
 * Runs continuations on {@link Task#THREAD_POOL_EXECUTOR}.
 */
final class BackgroundExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        Task.THREAD_POOL_EXECUTOR.execute(command);
    }
}
