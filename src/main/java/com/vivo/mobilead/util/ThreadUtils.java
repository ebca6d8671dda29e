/*
 * Runs background work on one shared cached pool: idle threads are reused and new ones are made on
 * demand with no cap, all named "vivo-ad".
 */
package com.vivo.mobilead.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the library's network and file work off the main thread.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "vivo-ad");
        // Daemon threads do not keep the JVM alive once the other threads end.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static <T> Future<T> submit(Callable<T> callable) {
        // An exception from the task is held in the Future and rethrown by get, not lost on the
        // worker.
        return EXECUTOR.submit(callable);
    }
}
