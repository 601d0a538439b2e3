package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ErrorInfo;

/** The outcome of linking a device; on success with the link id the server gave it. */
public interface AccountLinkCallback {
    void onSucceeded(String linkedId);

    default void onError(ErrorInfo errorInfo) {
        onFailed(errorInfo);
    }

    default void onFailed(ErrorInfo errorInfo) {
    }
}
