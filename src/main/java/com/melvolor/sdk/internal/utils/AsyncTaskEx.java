/*
 * AsyncTask variant that runs on a chosen executor, falling back to the parallel
 * THREAD_POOL_EXECUTOR. It routes the start through ThreadUtils.runOnUiThread, since AsyncTask
 * must be started from the main thread.
 */
package com.melvolor.sdk.internal.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Basic AsyncTask supporting execution order.
 *
 */
@SuppressWarnings("unused")
public abstract class AsyncTaskEx<TIn, TProgress, TOut> extends AsyncTask<TIn, TProgress, TOut> {
    private Executor executor;

    public AsyncTaskEx() {
        super();
        executor = AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * A null executor falls back to THREAD_POOL_EXECUTOR, so executor is never null after either
     * constructor.
     */
    protected AsyncTaskEx(Executor executor) {
        super();

        if (executor != null) {
            this.executor = executor;
        } else {
            this.executor = AsyncTask.THREAD_POOL_EXECUTOR;
        }
    }

    @SafeVarargs
    public final AsyncTaskEx<TIn, TProgress, TOut> executeEx(final TIn... params) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeExSafe(params);
            }
        });

        return this;
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    private final AsyncTaskEx<TIn, TProgress, TOut> executeExSafe(final TIn... params) {
        if (executor != null) {
            return (AsyncTaskEx<TIn, TProgress, TOut>) super.executeOnExecutor(executor, params);
        } else {
            return (AsyncTaskEx<TIn, TProgress, TOut>) super.execute(params);
        }
    }
}
