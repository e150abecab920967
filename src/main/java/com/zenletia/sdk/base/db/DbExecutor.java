package com.zenletia.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the tasks of one database on a single worker thread, in the order they are given, so a
 * read always sees the writes queued before it.
 */
public class DbExecutor {

    public interface Task<T> {
        T run(SQLiteDatabase db);
    }

    private final BaseDatabase database;
    private final ExecutorService executor;
    private Thread worker;

    public DbExecutor(BaseDatabase database) {
        this.database = database;
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Remembered so await can tell when it is already running on the worker.
                worker = new Thread(r, "DB-" + DbExecutor.this.database.getName());
                return worker;
            }
        });
    }

    /**
     * Queued, no result.
     */
    public <T> void execute(final Task<T> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Fire-and-forget: an exception thrown here goes to the thread's uncaught handler,
                // not to the caller.
                task.run(database.getDatabase());
            }
        });
    }

    /**
     * Runs at once on the caller's thread against the given database, because it is used from
     * onCreate/onUpgrade while the database is being opened.
     */
    public <T> T execute(SQLiteDatabase db, Task<T> task) {
        return task.run(db);
    }

    /**
     * write and read share one queue, so neither runs ahead of earlier tasks.
     */
    public <T> T write(Task<T> task) {
        return await(task);
    }

    public <T> T read(Task<T> task) {
        return await(task);
    }

    /**
     * Waits for the task on the worker, after everything queued before it.
     */
    private <T> T await(final Task<T> task) {
        // On the worker itself, submitting and then waiting would deadlock the single thread, so
        // the task runs inline.
        if (Thread.currentThread() == worker) {
            return task.run(database.getDatabase());
        }
        try {
            return executor.submit(new Callable<T>() {
                @Override
                public T call() {
                    return task.run(database.getDatabase());
                }
            }).get();
        } catch (ExecutionException e) {
            // Unwraps to the task's own exception, wrapped once in RuntimeException.
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
