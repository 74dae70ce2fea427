package com.lanvovex.waw.app;

import java.util.concurrent.Callable;

/**
 * A piece of work for TaskRunner: call() runs off the main thread, and its result is handed to
 * onMyPostExecute on the main thread.
 */
public abstract class BaseTask<T> implements Callable<T> {

    public void onMyPostExecute(T result) {
    }
}
