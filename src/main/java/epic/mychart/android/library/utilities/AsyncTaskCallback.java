package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * Told on the main thread how a {@link CustomAsyncTask} ended.
 */
public interface AsyncTaskCallback<T> {
    default void onResult(T result) {
        onTaskCompleted(result);
    }

    default void onError(ErrorInfo info) {
        onTaskFailed(info);
    }

    /** {@link #onResult} under the name some callers implement. */
    default void onTaskCompleted(T result) {
    }

    /** {@link #onError} under the name some callers implement. */
    default void onTaskFailed(ErrorInfo info) {
    }
}
