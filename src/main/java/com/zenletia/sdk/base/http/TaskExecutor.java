/*
 * Runs request tasks on a shared thread pool and posts callbacks to the looper of the thread that
 * constructed it. It must therefore be built on a thread with a Looper, normally the main thread.
 */
package com.zenletia.sdk.base.http;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * With an unbounded queue, work beyond the 10 core threads waits in the queue rather than
     * starting extra threads.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(
            10,
            20,
            10,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(),
            new HttpThreadFactory()
    );
    public Handler mainHandler = new Handler();

    public TaskExecutor() {
    }

    public void executeAsync(Runnable task) {
        executor.execute(task);
    }

    public void runOnMain(Runnable task) {
        mainHandler.post(task);
    }

    public static class HttpThreadFactory implements ThreadFactory {

        public int threadCount = 0;

        public HttpThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names threads with a counter that starts at 1, for example "HTTP-Request-1".
            return new Thread(r, "HTTP-Request-" + String.valueOf(++threadCount));
        }

    }

}
