/*
 * Builds and shows AppCompat alert dialogs through a chain of overloads that all end in two core
 * methods. The one-button form uses its listener as both the click and the dismiss listener. The
 * two-button form routes each button to the listener's positive or negative method. Resource ids
 * pass through text(), which turns 0 into null, and button labels pass through orDefault(), which
 * turns null or empty into the OK or Cancel string. The listener interfaces chain default methods,
 * so a screen can override whichever callback name it uses. The private show() returns null
 * instead of a dialog when the activity is finishing or its window token is gone.
 */
package epic.mychart.android.library.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Shows the library's alert dialogs. Texts are given as strings or as resource ids, where 0 (or
 * an empty string) leaves the title out and uses "OK" for the positive button.
 */
public final class AlertDialogHelper {
    /**
     * Only static methods; no instances are made.
     */
    private AlertDialogHelper() {
    }

    /**
     * Told when the single (OK) button is pressed and when the dialog goes away for any reason (onDismiss).
     */
    public interface DialogDismissListener extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * The builder's button listener arrives here. The chain onButtonClick, onOKButtonClicked,
         * onButtonClicked lets an implementer override any one of those names and still be
         * reached; overriding an earlier link replaces the later ones.
         */
        @Override
        default void onClick(DialogInterface dialog, int which) {
            onButtonClick(dialog, which);
        }

        default void onButtonClick(DialogInterface dialog, int which) {
            onOKButtonClicked(dialog, which);
        }

        default void onOKButtonClicked(@NonNull DialogInterface dialog, int which) {
            onButtonClicked(dialog, which);
        }

        /**
         * The end of the chain does nothing by default; SingleButtonListener overrides it to reach
         * onPositiveClicked.
         */
        default void onButtonClicked(@NonNull DialogInterface dialog, int which) {
        }

        /**
         * No-op by default, so a listener used as the dismiss listener needs no override; it also
         * runs after a button press, because pressing an AlertDialog button dismisses the dialog.
         */
        @Override
        default void onDismiss(@NonNull DialogInterface dialog) {
        }
    }

    /**
     * Told which of two buttons was pressed, and when the dialog goes away.
     */
    public interface AlertDialogListener extends DialogDismissListener {
        /**
         * Reached through the method reference given to the positive button in the two-button
         * form, not through the inherited onClick. It continues to onPositiveClicked and then
         * onPositiveButtonClick, so overriding any of the three names works.
         */
        default void onPositiveClick(@NonNull DialogInterface dialog, int which) {
            onPositiveClicked(dialog, which);
        }

        default void onNegativeClick(@NonNull DialogInterface dialog, int which) {
            onNegativeClicked(dialog, which);
        }

        /** {@link #onPositiveClick} under the name some screens implement. */
        default void onPositiveClicked(@NonNull DialogInterface dialog, int which) {
            onPositiveButtonClick(dialog, which);
        }

        /** {@link #onNegativeClick} under the name some screens implement. */
        default void onNegativeClicked(@NonNull DialogInterface dialog, int which) {
            onNegativeButtonClick(dialog, which);
        }

        /** {@link #onPositiveClick} under the name the Bluetooth screens implement. */
        default void onPositiveButtonClick(DialogInterface dialog, int which) {
        }

        /** {@link #onNegativeClick} under the name the Bluetooth screens implement. */
        default void onNegativeButtonClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Told when the one button of a message is pressed, and when the dialog goes away.
     */
    public interface SingleButtonListener extends DialogDismissListener {
        /**
         * Turns the single button's press into onPositiveClicked. An implementation that overrides
         * onClick, onButtonClick or onOKButtonClicked does not reach it.
         */
        @Override
        default void onButtonClicked(@NonNull DialogInterface dialog, int which) {
            onPositiveClicked(dialog, which);
        }

        /**
         * No-op default, so a listener may care only about onDismiss.
         */
        default void onPositiveClicked(@NonNull DialogInterface dialog, int which) {
        }
    }

    public static AlertDialog showAlertDialog(@NonNull Context context, @Nullable String title, @Nullable String message) {
        // With a null listener, the OK button just closes the dialog and nothing is told.
        return showAlertDialog(context, title, message, null, (DialogDismissListener) null);
    }

    public static AlertDialog showAlertDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                              @Nullable String positiveText, @Nullable DialogDismissListener listener) {
        // Always cancelable here, so the back button can close the dialog; that close reaches the
        // listener only through onDismiss.
        AlertDialog.Builder builder = builder(context, title, message, true);
        // The same object is both the click and the dismiss listener, so a press calls onClick and
        // then, as the dialog closes, onDismiss.
        builder.setPositiveButton(orDefault(context, positiveText, R.string.wp_generic_ok), listener);
        builder.setOnDismissListener(listener);
        return show(context, builder);
    }

    public static AlertDialog showAlertDialog(@NonNull Context context, int titleId, int messageId, int positiveId,
                                              @Nullable DialogDismissListener listener) {
        // Each id of 0 becomes null, giving no title, no message or the OK label. For example,
        // (ctx, 0, someMessageId, 0, l) shows only the message with an OK button.
        return showAlertDialog(context, text(context, titleId), text(context, messageId), text(context, positiveId), listener);
    }

    public static AlertDialog showAlertDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                              @Nullable String positiveText, @Nullable String negativeText,
                                              @NonNull AlertDialogListener listener) {
        // Cancelable unless the caller uses the overload with the flag.
        return showAlertDialog(context, title, message, positiveText, negativeText, true, listener);
    }

    public static AlertDialog showAlertDialog(@NonNull Context context, int titleId, int messageId, int positiveId,
                                              int negativeId, boolean cancelable, @NonNull AlertDialogListener listener) {
        // Same 0 rule as the one-button id form; a negativeId of 0 gives Cancel.
        return showAlertDialog(context, text(context, titleId), text(context, messageId), text(context, positiveId),
                text(context, negativeId), cancelable, listener);
    }

    /**
     * A dialog with a positive and a negative button (the negative one reads "Cancel" unless given).
     */
    public static AlertDialog showAlertDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                              @Nullable String positiveText, @Nullable String negativeText,
                                              boolean cancelable, @NonNull AlertDialogListener listener) {
        AlertDialog.Builder builder = builder(context, title, message, cancelable);
        // Method references send each button to its own callback instead of the shared onClick the
        // interface also inherits.
        builder.setPositiveButton(orDefault(context, positiveText, R.string.wp_generic_ok), listener::onPositiveClick);
        builder.setNegativeButton(orDefault(context, negativeText, R.string.wp_generic_cancel), listener::onNegativeClick);
        // Dismiss is reported on every close: after either button and after a cancel.
        builder.setOnDismissListener(listener);
        return show(context, builder);
    }

    /** The forms the screens call: a two-button alert, a message, a one-button dialog, an error by resource ids. */
    /** A message with one button (0: "OK"); the listener learns when it goes away. */
    public static AlertDialog showMessageDialog(Context context, int titleId, int messageId, int positiveId,
                                                @Nullable DialogDismissListener listener) {
        return showAlertDialog(context, titleId, messageId, positiveId, listener);
    }

    /** A question with two buttons ({@link #showAlertDialog}), as the Bluetooth screens name it. */
    public static AlertDialog showConfirmationDialog(Context context, @Nullable String title, @Nullable String message,
                                                     @Nullable String positiveText, @Nullable String negativeText, @NonNull AlertDialogListener listener) {
        return showAlertDialog(context, title, message, positiveText, negativeText, listener);
    }

    /**
     * Only the name differs here and in showDialog and showConfirmDialog below; each of them runs
     * the cancelable two-button showAlertDialog.
     */
    public static AlertDialog showAlert(@NonNull Context context, @Nullable String title, @Nullable String message,
                                        @Nullable String positiveText, @Nullable String negativeText, @NonNull AlertDialogListener listener) {
        return showAlertDialog(context, title, message, positiveText, negativeText, listener);
    }

    public static AlertDialog showDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                         @Nullable String positiveText, @Nullable String negativeText, @NonNull AlertDialogListener listener) {
        return showAlertDialog(context, title, message, positiveText, negativeText, listener);
    }

    public static AlertDialog showConfirmDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                                @Nullable String positiveText, @Nullable String negativeText, @NonNull AlertDialogListener listener) {
        return showAlertDialog(context, title, message, positiveText, negativeText, listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, @Nullable String title, @Nullable String message,
                                        @Nullable String positiveText, @Nullable DialogDismissListener listener) {
        return showAlertDialog(context, title, message, positiveText, listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, @Nullable String message) {
        return showAlertDialog(context, null, message);
    }

    public static AlertDialog showAlert(@NonNull Context context, @Nullable String title, @Nullable String message) {
        return showAlertDialog(context, title, message);
    }

    /**
     * The id goes straight to getString rather than through text(), so 0 is not turned into null
     * here.
     */
    public static AlertDialog showAlert(@NonNull Context context, int messageId) {
        return showAlertDialog(context, null, context.getString(messageId));
    }

    public static AlertDialog showAlert(@NonNull Context context, int messageId, @Nullable SingleButtonListener listener) {
        // A SingleButtonListener is a DialogDismissListener, so this lands in the id one-button
        // form with no title and an OK button; the press reaches the listener's onPositiveClicked.
        return showAlertDialog(context, 0, messageId, 0, listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, int titleId, @Nullable String message, int positiveId,
                                        @Nullable SingleButtonListener listener) {
        // An id title and label with a plain message; 0 for either id gives no title or the OK
        // label.
        return showAlertDialog(context, text(context, titleId), message, text(context, positiveId), listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, int titleId, int messageId, int positiveId,
                                        @Nullable SingleButtonListener listener) {
        return showAlertDialog(context, titleId, messageId, positiveId, listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, int titleId, int messageId, int positiveId, int negativeId,
                                        @NonNull AlertDialogListener listener) {
        // Cancelable; a negativeId of 0 gives Cancel.
        return showAlertDialog(context, titleId, messageId, positiveId, negativeId, true, listener);
    }

    public static AlertDialog showDialog(@NonNull Context context, int titleId, int messageId, int positiveId, int negativeId,
                                         @NonNull AlertDialogListener listener) {
        return showAlertDialog(context, titleId, messageId, positiveId, negativeId, true, listener);
    }

    public static AlertDialog showAlert(@NonNull Context context, int titleId, int messageId) {
        // Both ids go through text(), so 0 leaves out the title or the message; the dialog has
        // only OK.
        return showAlertDialog(context, text(context, titleId), text(context, messageId));
    }

    /**
     * Overloads on parameter types with the private show(Context, Builder) below; these public
     * ones build an OK-only dialog.
     */
    public static AlertDialog show(@NonNull Context context, @Nullable String title, @Nullable String message) {
        return showAlertDialog(context, title, message);
    }

    public static AlertDialog show(@NonNull Context context, @Nullable String message) {
        return showAlertDialog(context, null, message);
    }

    public static AlertDialog showMessage(@NonNull Context context, int messageId) {
        // The id is resolved first, with 0 giving null, then the String showMessage below runs.
        return showMessage(context, text(context, messageId));
    }

    /** {@link #showAlert(Context, int, int, int, int, AlertDialogListener)} under the name the appointment screens use. */
    public static AlertDialog showConfirmation(@NonNull Context context, int titleId, int messageId, int positiveId, int negativeId,
                                               @NonNull AlertDialogListener listener) {
        return showAlert(context, titleId, messageId, positiveId, negativeId, listener);
    }

    public static AlertDialog showMessage(@NonNull Context context, @Nullable String message) {
        return showAlertDialog(context, null, message);
    }

    public static AlertDialog showDismissDialog(@NonNull Context context, @Nullable String title, @Nullable String message,
                                                @Nullable String positiveText, @Nullable DialogDismissListener listener) {
        return showAlertDialog(context, title, message, positiveText, listener);
    }

    public static AlertDialog showErrorDialog(@NonNull Context context, int titleId, int messageId, int positiveId,
                                              @Nullable DialogDismissListener listener) {
        // Nothing here styles an error; it is the id one-button dialog.
        return showAlertDialog(context, titleId, messageId, positiveId, listener);
    }

    private static AlertDialog.Builder builder(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title adds no title area to the dialog.
        if (!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        // Set even when null; the dialog then shows no message text.
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        return builder;
    }

    @Nullable
    private static String text(Context context, int id) {
        // Android never assigns 0 as a resource id, so 0 means "not given". For example, text(ctx,
        // 0) is null, which orDefault later swaps for OK or Cancel.
        return id == 0 ? null : context.getString(id);
    }

    private static String orDefault(Context context, @Nullable String text, int defaultId) {
        // For example, positiveText null or "" gives the wp_generic_ok string, while "Send" stays
        // "Send".
        return StringUtil.isNullOrEmpty(text) ? context.getString(defaultId) : text;
    }

    /**
     * Shows the dialog unless the activity it belongs to is going away; returns null then.
     */
    @Nullable
    private static AlertDialog show(Context context, AlertDialog.Builder builder) {
        // A finishing activity can't host a new dialog window; the caller then gets null and has
        // no dialog to dismiss.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        // create() is called separately so the dialog can be returned for the caller to dismiss
        // later.
        AlertDialog dialog = builder.create();
        // BadTokenException is thrown when the context's window token is no longer valid, for
        // example after the activity is gone; it is swallowed and reported as null.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
        return dialog;
    }
}
