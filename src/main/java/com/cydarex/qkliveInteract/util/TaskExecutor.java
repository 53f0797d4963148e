/*
 * Process-wide singleton around one cached thread pool; execute hands each task to a pooled
 * thread, which is reused once it is idle.
 */
package com.cydarex.qkliveInteract.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for requests, the keep-alive loop and logo downloads. The pool grows as
 * needed, since some tasks (the keep-alive loop) run for as long as the session lasts.
 */
public class TaskExecutor {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
