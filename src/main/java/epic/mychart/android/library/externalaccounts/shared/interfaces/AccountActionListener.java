package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ErrorInfo;

/** The outcome of an action on a linked account (unlinking). Screens take the error as onFailed. */
public interface AccountActionListener {
    void onSucceeded();

    default void onError(ErrorInfo errorInfo) {
        onFailed(errorInfo);
    }

    default void onFailed(ErrorInfo errorInfo) {
    }
}
