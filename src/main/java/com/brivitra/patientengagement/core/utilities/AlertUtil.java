package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * Utility class to create alerts.
 */

public class AlertUtil {
    /**
     * Creates a basic alert dialog fragment that uses an organization for
     * defining theme colors.
     *
     * @param context        a context to retrieve resources
     * @param orgContext     the organizationContext used for theme color lookup, or null for default colors
     * @param title          title, or null for no title
     * @param message        message string
     * @param isCancelable   if true, dialog will be dismissible by pressing 'back' or tapping outside dialog
     * @return an alert dialog
     */
    public static AlertDialogFragment makeAlertFragment(Context context, OrganizationContext orgContext,
                                                        CharSequence title, CharSequence message, Boolean isCancelable) {

        // Any theme or organization may optionally be null in order to use the app defaults.
        IPETheme theme = (orgContext != null && orgContext.getOrganization() != null) ? orgContext.getOrganization()
                .getTheme() : null;

        return makeAlertFragment(context, theme, title, message, isCancelable);
    }

    /**
     * Creates a basic alert dialog fragment with attached IPETheme colors.
     *
     * @param context      a context to retrieve resources
     * @param theme        the theme used for color lookup, or null for default colors
     * @param title        title, or null for no title
     * @param message      message string
     * @param isCancelable if true, dialog will be dismissible by pressing 'back' or tapping outside dialog
     * @return an alert dialog
     */
    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, CharSequence title,
                                                        CharSequence message, Boolean isCancelable) {
        // Delegates with alwaysInLTR set to false, so the message follows the locale direction.
        return makeAlertFragment(context, theme, title, message, isCancelable, false);
    }

    /**
     * Creates a basic alert dialog fragment with attached IPETheme colors and optional LTR text direction.
     *
     * @param context      a context to retrieve resources
     * @param theme        the theme used for color lookup, or null for default colors
     * @param title        title, or null for no title
     * @param message      message string
     * @param isCancelable if true, dialog will be dismissible by pressing 'back' or tapping outside dialog
     * @param alwaysInLTR  if true, dialog content will force the direction as LTR.
     *                     If false, dialog content will be RTL dynamically.
     * @return an alert dialog
     */
    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, CharSequence title,
                                                        CharSequence message, Boolean isCancelable, Boolean alwaysInLTR) {
        // isCancelable and alwaysInLTR are unboxed further down, so passing null for either throws
        // a NullPointerException.
        return AlertDialogFragment.newInstance(context, theme, title, message, isCancelable, alwaysInLTR);
    }

    /**
     * Titles, colors and the LTR flag are stored in the arguments bundle. Click and cancel
     * listeners are stored only in fields.
     */
    public static class AlertDialogFragment extends DialogFragment {
        private static final String ARG_KEY_TITLE = "title";
        private static final String ARG_KEY_MESSAGE = "message";
        private static final String ARG_KEY_BUTTON_TITLE = "buttonTitle";
        private static final String ARG_KEY_POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
        private static final String ARG_KEY_NEGATIVE_BUTTON_TITLE = "negativeButtonTitle";
        private static final String ARG_KEY_NEUTRAL_BUTTON_TITLE = "neutralButtonTitle";
        private static final String ARG_KEY_ALWAYS_IN_LTR = "alwaysInLTR";

        private static final String ARG_KEY_BUTTON_COLOR = "buttonColor";
        private static final String ARG_KEY_POSITIVE_BUTTON_COLOR = "positiveButtonColor";
        private static final String ARG_KEY_NEGATIVE_BUTTON_COLOR = "negativeButtonColor";
        private static final String ARG_KEY_NEUTRAL_BUTTON_COLOR = "neutralButtonColor";

        /**
         * The generic button and the positive button both use the dialog's positive slot.
         */
        private DialogInterface.OnClickListener _buttonListener;
        private DialogInterface.OnClickListener _positiveButtonListener;
        private DialogInterface.OnClickListener _negativeButtonListener;
        private DialogInterface.OnClickListener _neutralButtonListener;


        /**
         * Only one cancel listener is held; a later addCancelListener call replaces the earlier
         * one.
         */
        private DialogInterface.OnCancelListener _onCancelListener;


        /**
         * creates a new instance of the fragment. title and message can be null.
         *
         * @param context      a context to retrieve resources
         * @param theme        the theme used for color lookup, or null for default colors
         * @param title        title
         * @param message      message
         * @param isCancelable whether the dialog can be cancelled
         * @param alwaysInLTR  whether the message is kept left-to-right
         * @return alert dialog fragment
         */
        static AlertDialogFragment newInstance(Context context, IPETheme theme, CharSequence title, CharSequence message, Boolean isCancelable, Boolean alwaysInLTR) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence(ARG_KEY_TITLE, title);
            args.putCharSequence(ARG_KEY_MESSAGE, message);
            // putBoolean and setCancelable take primitives, so null Boolean arguments fail here.
            args.putBoolean(ARG_KEY_ALWAYS_IN_LTR, alwaysInLTR);

            // Without a theme no color keys are written. getInt then reads 0, and setButtonColors
            // treats 0 as "keep the default color".
            if (theme != null) {
                int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                args.putInt(ARG_KEY_BUTTON_COLOR, tintColor);
                args.putInt(ARG_KEY_POSITIVE_BUTTON_COLOR, tintColor);
                // The neutral button shares the tint color, while the negative button gets its own
                // color.
                args.putInt(ARG_KEY_NEUTRAL_BUTTON_COLOR, tintColor);
                int negativeColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
                args.putInt(ARG_KEY_NEGATIVE_BUTTON_COLOR, negativeColor);
            }

            frag.setArguments(args);
            frag.setCancelable(isCancelable);
            return frag;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Arguments are null only when the fragment was not built through newInstance.
            if (getArguments() == null) {
                // use defaults by making an empty builder
                return builder.create();
            }

            CharSequence title = getArguments().getCharSequence(ARG_KEY_TITLE);
            CharSequence message = getArguments().getCharSequence(ARG_KEY_MESSAGE);
            String buttonTitle = getArguments().getString(ARG_KEY_BUTTON_TITLE);
            String positiveButtonTitle = getArguments().getString(ARG_KEY_POSITIVE_BUTTON_TITLE);
            String negativeButtonTitle = getArguments().getString(ARG_KEY_NEGATIVE_BUTTON_TITLE);
            String neutralButtonTitle = getArguments().getString(ARG_KEY_NEUTRAL_BUTTON_TITLE);
            boolean alwaysInLTR = getArguments().getBoolean(ARG_KEY_ALWAYS_IN_LTR);
            builder.setTitle(title);
            builder.setMessage(message);

            // call builder function to add one button. Finished building dialog with normal call to create().
            if (!StringUtils.isNullOrWhiteSpace(buttonTitle)) {
                builder.setPositiveButton(buttonTitle, _buttonListener);
            }

            // call builder function to add positive button. Finished building dialog with normal call to create().
            if (!StringUtils.isNullOrWhiteSpace(positiveButtonTitle)) {
                // The positive button is set after the generic one, so when both titles are
                // present the positive title and listener replace the generic ones.
                builder.setPositiveButton(positiveButtonTitle, _positiveButtonListener);
            }

            // call builder function to add negative button. Finished building dialog with normal call to create().
            if (!StringUtils.isNullOrWhiteSpace(negativeButtonTitle)) {
                builder.setNegativeButton(negativeButtonTitle, _negativeButtonListener);
            }

            // call builder function to add neutral button. Finished building dialog with normal call to create().
            if (!StringUtils.isNullOrWhiteSpace(neutralButtonTitle)) {
                builder.setNeutralButton(neutralButtonTitle, _neutralButtonListener);
            }

            // After creating the dialog, add branded button colors
            final AlertDialog dialog = builder.create();
            // Colors are applied on show because AlertDialog creates its buttons during show;
            // before that, getButton can return null.
            dialog.setOnShowListener(dialogInterface -> {
                setButtonColors(dialog);

                // After creating the dialog and branding buttons, if the locale is RTL and we're not forcing LTR, then set the alert message view direction to RTL.
                if (getContext() != null && !alwaysInLTR &&
                        getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                    // Set the message text direction to RTL
                    TextView messageView = dialog.findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }
                }
            });
            return dialog;
        }

        /**
         * Allows a button to be added to alert dialog fragment.
         *
         * @param buttonTitle button title
         * @param listener    the listener for the button being added
         */
        public void addButton(String buttonTitle, DialogInterface.OnClickListener listener) {
            // The add methods write into the arguments that onCreateDialog reads, so they only
            // take effect if called before the dialog is built. Without arguments the title is
            // dropped, but the listener is still stored.
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_BUTTON_TITLE, buttonTitle);
            }
            _buttonListener = listener;
        }

        /**
         * Allows a positive 'OK' button to be added to alert dialog fragment.
         *
         * @param context  a context to retrieve resources
         * @param listener the listener for the button being added
         */
        public void addOKButton(Context context, DialogInterface.OnClickListener listener) {
            // The context must be non-null to resolve the OK string.
            String okButtonTitle = context.getString(R.string.wp_generic_ok);
            addButton(okButtonTitle, listener);
        }

        /**
         * Allows a positive button to be added to alert dialog fragment.
         *
         * @param buttonTitle button title
         * @param listener    the listener for the button being added
         */
        @SuppressWarnings("SameParameterValue")
        public void addPositiveButton(String buttonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_POSITIVE_BUTTON_TITLE, buttonTitle);
            }
            _positiveButtonListener = listener;
        }

        /**
         * Allows a negative button to be added to alert dialog fragment.
         *
         * @param buttonTitle button title
         * @param listener    the listener for the button being added
         */
        @SuppressWarnings("SameParameterValue")
        public void addNegativeButton(String buttonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_NEGATIVE_BUTTON_TITLE, buttonTitle);
            }
            _negativeButtonListener = listener;
        }

        /**
         * Allows a neutral button to be added to alert dialog fragment.
         *
         * @param buttonTitle button title
         * @param listener    the listener for the button being added
         */
        @SuppressWarnings("SameParameterValue")
        public void addNeutralButton(String buttonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_NEUTRAL_BUTTON_TITLE, buttonTitle);
            }
            _neutralButtonListener = listener;
        }

        public void addCancelListener(DialogInterface.OnCancelListener cancelListener) {
            _onCancelListener = cancelListener;
        }

        /**
         * A color of 0 is treated as unset. A fully transparent value such as 0x00000000 is
         * therefore never applied.
         */
        private void setButtonColors(AlertDialog dialog) {
            if (getArguments() == null) {
                return;
            }

            int buttonTextColor = getArguments().getInt(ARG_KEY_BUTTON_COLOR);
            int positiveButtonTextColor = getArguments().getInt(ARG_KEY_POSITIVE_BUTTON_COLOR);
            int negativeButtonTextColor = getArguments().getInt(ARG_KEY_NEGATIVE_BUTTON_COLOR);
            int neutralButtonTextColor = getArguments().getInt(ARG_KEY_NEUTRAL_BUTTON_COLOR);

            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null && buttonTextColor != 0) {
                positiveButton.setTextColor(buttonTextColor);
            }

            // The positive button may be colored twice. The positive-button color is applied last
            // and wins when it is non-zero. newInstance writes the same tint to both keys.
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null && positiveButtonTextColor != 0) {
                positiveButton.setTextColor(positiveButtonTextColor);
            }

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null && negativeButtonTextColor != 0) {
                negativeButton.setTextColor(negativeButtonTextColor);
            }

            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null && neutralButtonTextColor != 0) {
                neutralButton.setTextColor(neutralButtonTextColor);
            }
        }

        /**
         * This runs only when the dialog is cancelled, by back, by an outside tap or by cancel().
         * A plain dismiss does not reach it.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (_onCancelListener != null) {
                _onCancelListener.onCancel(dialog);
            }
        }
    }
}
