package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * Told on the main thread how a {@link CustomAsyncTask} ended.
 */
public interface AsyncTaskCallback<T> {
    void onResult(T result);

    void onError(ErrorInfo info);
}
