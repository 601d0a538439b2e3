package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ErrorInfo;

/** Told when an external account's information is loaded into the registry, or could not be. */
public interface AccountInfoListener {
    void onLoaded();

    void onError(ErrorInfo errorInfo);
}
