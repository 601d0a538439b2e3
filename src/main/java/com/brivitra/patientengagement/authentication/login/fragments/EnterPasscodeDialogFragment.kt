/*
 * newInstance stores the organization id and brand name in the fragment arguments, and
 * onCreateDialog builds a numeric password field inside an alert dialog. The positive button runs
 * submit, which checks the length locally and then asks the hosting application to verify the
 * passcode. It then branches on the three PasscodeCheck outcomes: it dismisses on success or
 * lockout and stays open on a wrong passcode.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication.PasscodeCheck
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi

/**
 * Asks for the 4-digit passcode set up on this device for an organization, and tells its listener
 * the login it unlocks. A wrong passcode says how many tries are left; after the last one the
 * passcode login is turned off.
 */
class EnterPasscodeDialogFragment : DialogFragment() {

    interface IPasscodeListener {
        fun onPasscodeSuccess(username: String, token: String)
        fun onPasscodeOutOfAttempts()
    }

    private var listener: IPasscodeListener? = null

    fun setOnPasscodeListener(listener: IPasscodeListener?) {
        this.listener = listener
    }

    /**
     * Read from the arguments on each access; a missing id becomes the empty string.
     */
    private val orgId: String
        get() = arguments?.getString(KEY_ORG_ID) ?: ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val input = EditText(context).apply {
            id = R.id.wp_passcode_entry
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // Typing stops at PASSCODE_LENGTH characters, so only a shorter entry can fail the
            // length check in submit.
            filters = arrayOf(InputFilter.LengthFilter(PASSCODE_LENGTH))
            hint = context.getString(R.string.wp_login_passcode_hint)
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.wp_login_passcode_title, arguments?.getString(KEY_BRAND_NAME) ?: ""))
            .setView(input)
            .setNegativeButton(R.string.wp_generic_cancel, null)
            .setPositiveButton(R.string.wp_login_login_button, null)
            .create()
        // The button's own listener keeps the dialog open after a wrong passcode.
        dialog.setOnShowListener {
            // The button exists only once the dialog is shown, so its click listener is replaced
            // here rather than on the builder.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                submit(input)
            }
        }
        return dialog
    }

    private fun submit(input: EditText) {
        val passcode = input.text.toString()
        // A short entry, say three digits, only marks the field and never reaches the host, so no
        // verification is attempted.
        if (passcode.length != PASSCODE_LENGTH) {
            input.error = getString(R.string.wp_login_passcode_hint)
            return
        }
        // Without a hosting application, the result is treated as OutOfAttempts, which dismisses
        // the dialog and reports lockout to the listener.
        val check = getAuthHostingApi()?.verifyPasscode(orgId, passcode) ?: PasscodeCheck.OutOfAttempts
        when (check) {
            is PasscodeCheck.Correct -> {
                // Dismisses before notifying the listener; a null username or token is passed on
                // as an empty string.
                dismiss()
                listener?.onPasscodeSuccess(check.credentials.username ?: "", check.credentials.token ?: "")
            }
            is PasscodeCheck.Incorrect -> {
                input.setText("")
                // The remaining count both picks the plural form and fills the format argument, so
                // 2 remaining gives the plural text showing 2.
                Toast.makeText(requireContext(), resources.getQuantityString(R.plurals.wp_login_wrong_passcode_attempts,
                    check.remainingAttempts, check.remainingAttempts.toString()), Toast.LENGTH_LONG).show()
            }
            PasscodeCheck.OutOfAttempts -> {
                dismiss()
                listener?.onPasscodeOutOfAttempts()
            }
        }
    }

    companion object {
        private const val KEY_ORG_ID = "EnterPasscodeDialogFragment#OrgId"
        private const val KEY_BRAND_NAME = "EnterPasscodeDialogFragment#BrandName"
        const val PASSCODE_LENGTH = 4

        @JvmStatic
        fun newInstance(orgId: String, brandName: String?): EnterPasscodeDialogFragment =
            EnterPasscodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ORG_ID, orgId)
                    putString(KEY_BRAND_NAME, brandName)
                }
            }
    }
}
