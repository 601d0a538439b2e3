/*
 * Confirms a delete prompt: a positive click calls deleteReadings on the
 * AddFlowsheetReadingsFragment given at construction, while a negative click or dismissal does
 * nothing.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.AlertDialogHelper;

//
// ConfirmDialogListener
//

class ConfirmDialogListener implements AlertDialogHelper.AlertDialogListener {

    // Fragment whose readings are deleted when the dialog is confirmed
    final AddFlowsheetReadingsFragment fragment;

    ConfirmDialogListener(AddFlowsheetReadingsFragment addFlowsheetReadingsFragment) {
        fragment = addFlowsheetReadingsFragment;
    }

    //
    // AlertDialogListener
    //

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        fragment.deleteReadings();
    }

    /**
     * Cancelling leaves the readings untouched.
     */
    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
