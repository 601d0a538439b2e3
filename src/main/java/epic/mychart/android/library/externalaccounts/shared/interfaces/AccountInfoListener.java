package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * Told when an external account's information is loaded into the registry, or could not be.
 * Screens take the error as onFailed.
 */
public interface AccountInfoListener {
    void onLoaded();

    default void onError(ErrorInfo errorInfo) {
        onFailed(errorInfo);
    }

    default void onFailed(ErrorInfo errorInfo) {
    }
}
