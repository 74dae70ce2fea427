package com.lanvovex.waw.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a BaseTask's call() on a background thread and posts its result to onMyPostExecute on the
 * main thread.
 */
public class TaskRunner {
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <T> void executeAsync(BaseTask<T> task) {
        executor.execute(() -> {
            try {
                T result = task.call();
                handler.post(() -> task.onMyPostExecute(result));
            } catch (Exception e) {
                Log.e("TaskRunner", "task failed", e);
            }
        });
    }
}
