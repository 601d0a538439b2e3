package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that shows the dialog an {@link AlertDialog.Builder} describes (a list of
 * photo options, a progress message, ...), and tells a listener when it is cancelled or dismissed.
 * A fragment that is restored without its builder closes itself.
 */
public class PhotoOptionsFragment extends DialogFragment {
    /**
     * Told when the dialog is cancelled (back key, outside touch) and when it goes away.
     */
    public interface ProgressDialogListener {
        void onCancel(DialogInterface dialog);

        void onDismiss(DialogInterface dialog);
    }

    private AlertDialog.Builder builder;
    private ProgressDialogListener listener;

    public static PhotoOptionsFragment newInstance() {
        return new PhotoOptionsFragment();
    }

    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public void setDialogListener(@Nullable ProgressDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
