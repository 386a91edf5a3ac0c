package de.rendavia.mticket.response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates the thread pool that runs background continuations of {@link Task}.
 */
final class TaskExecutors {

    private TaskExecutors() {
    }

    /**
     * One more core thread than processors; idle threads above that end after one second.
     */
    static ExecutorService createThreadPool() {
        int processors = Runtime.getRuntime().availableProcessors();
        return new ThreadPoolExecutor(processors + 1, processors * 2 + 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
