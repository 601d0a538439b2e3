package com.melvolor.sdk.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that keeps its last result: a started loader delivers the kept result at once and loads
 * again only when it has none or its content changed.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T data;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
