package epic.mychart.android.library.custominterfaces;

import android.content.Context;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.fragments.MyChartFragment;

/**
 * What a screen offers the fragments and tasks it hosts: messages, errors and its progress dialog.
 */
public interface ActivityCallbacks {
    Context getContext();

    /**
     * Shows a progress dialog with the message.
     */
    void showAlertMessage(String message);

    void showErrorAlert(int messageResourceId, int titleResourceId, boolean finish, Object... objects);

    void showAlert(String messageText, String title, boolean finish);

    void hideProgressDialog();

    /**
     * Shows the error to the user, closing the screen afterwards when finish is true.
     */
    void handleError(ErrorInfo info, boolean finish);

    void finishFromFragment(MyChartFragment fragment);
}
