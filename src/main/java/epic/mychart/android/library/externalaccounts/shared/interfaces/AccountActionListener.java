package epic.mychart.android.library.externalaccounts.shared.interfaces;

import epic.mychart.android.library.customobjects.ErrorInfo;

/** The outcome of an action on a linked account (unlinking). */
public interface AccountActionListener {
    void onSucceeded();

    void onError(ErrorInfo errorInfo);
}
