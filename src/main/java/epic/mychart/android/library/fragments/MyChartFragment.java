package epic.mychart.android.library.fragments;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;

/**
 * Base of the library's feature fragments. Results of screens the fragment started reach
 * {@link #onPostLoginActivityResult} while the user is signed in.
 */
public abstract class MyChartFragment extends Fragment {
    private AlertDialog loadingDialog;

    /**
     * Closes the screen the fragment fills.
     */
    public void finishFragment() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the message in a dialog the user can't dismiss, until {@link #hideLoadingDialog}.
     */
    public void showLoadingDialog(String message) {
        if (getContext() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(getContext()).setCancelable(false).create();
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows the message with an OK button; with finish, the screen closes once it goes away.
     */
    protected void displayOkAlertForFragment(String message, String title, boolean finish) {
        if (getContext() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        if (finish) {
            dialog.setOnDismissListener(d -> finishFragment());
        }
        dialog.show();
    }

    protected void displayOkAlertForFragment(int messageId, int titleId, boolean finish) {
        if (getContext() != null) {
            displayOkAlertForFragment(getString(messageId), getString(titleId), finish);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyChartSession.getInstance() != null) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a failed web service's error through the hosting screen, which closes when finish is set.
     */
    protected void onWebServiceTaskFailed(@Nullable ErrorInfo errorInfo, boolean finish) {
        if (getActivity() instanceof MyChartActivity) {
            ((MyChartActivity) getActivity()).handleError(errorInfo, finish);
        }
    }

    /**
     * The result of a screen this fragment started, for a signed-in user.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
