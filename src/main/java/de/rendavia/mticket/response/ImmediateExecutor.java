package de.rendavia.mticket.response;

import java.util.concurrent.Executor;

/**
 * Runs continuations at once on the calling thread.
 */
final class ImmediateExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
