/*
 * A dialog fragment that carries everything in its arguments bundle: newInstance writes the
 * bundle, onCreateDialog reads it to build the title and message, and onDismiss reads the finish
 * flag. The message is the first that applies of three: the portal's error text, a cannot-join
 * text, or a starts-at text filled with the start time and zone name. The title depends only on
 * the video flag.
 */
package epic.mychart.android.library.appointments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import epic.mychart.android.library.R

/**
 * Tells the patient why a partner visit can't be opened now: the portal's error for it, with the
 * visit's start time in the visit's own time zone.
 */
class WebVisitErrorDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val startTime = args.getString(ARG_START_TIME)
        val zone = args.getString(ARG_ZONE_NAME)
        val errorMessage = args.getString(ARG_ERROR_MESSAGE)
        // A non-blank error message always wins. Without one, a missing or blank start time gives
        // the cannot-join text. Otherwise the time and zone name fill the starts-at format, and a
        // missing zone becomes an empty string. For example, errorMessage null, startTime set and
        // zone null give the starts-at text with an empty zone.
        val message = if (!errorMessage.isNullOrBlank()) errorMessage
        else if (startTime.isNullOrBlank()) getString(R.string.wp_videovisit_cannot_join)
        else getString(R.string.wp_videovisit_visit_starts, startTime, zone.orEmpty())
        return AlertDialog.Builder(requireContext())
            .setTitle(if (args.getBoolean(ARG_IS_VIDEO)) R.string.wp_videovisit_cannot_join else R.string.wp_generic_error_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // activity?.finish() skips the call when the fragment is no longer attached to an
        // activity.
        if (requireArguments().getBoolean(ARG_FINISH_ON_DISMISS)) activity?.finish()
    }

    companion object {
        private const val ARG_ERROR_ID = "errorId"
        private const val ARG_START_TIME = "startTime"
        private const val ARG_ZONE_NAME = "zoneName"
        private const val ARG_IS_VIDEO = "isVideo"
        private const val ARG_ERROR_MESSAGE = "errorMessage"
        private const val ARG_FINISH_ON_DISMISS = "finishOnDismiss"

        fun newInstance(errorId: String?, context: Context?, startTime: String?, localTimeZoneOffset: String?, finishOnDismiss: Boolean,
                        localTimeZoneDisplayName: String?, isVideo: Boolean, errorMessage: String?): WebVisitErrorDialog =
            WebVisitErrorDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_ERROR_ID, errorId)
                    putString(ARG_START_TIME, startTime)
                    putString(ARG_ZONE_NAME, localTimeZoneDisplayName)
                    putBoolean(ARG_IS_VIDEO, isVideo)
                    putString(ARG_ERROR_MESSAGE, errorMessage)
                    putBoolean(ARG_FINISH_ON_DISMISS, finishOnDismiss)
                }
            }
    }
}
