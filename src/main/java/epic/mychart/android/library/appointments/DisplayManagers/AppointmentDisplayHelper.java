/*
 * Static helpers that turn appointment states into alert dialogs through AlertDialogHelper, so
 * each case is worded the same on every screen. Most methods only show a message. The prompts with
 * two buttons pass the patient's choice back through a listener or a Runnable, which runs on a
 * button click after the method has already returned. performAppointmentAction is the only method
 * that opens a screen instead of a dialog.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.dialogs.AlertDialogHelper;

/**
 * The alerts and prompts the appointment screens show the patient.
 */
public final class AppointmentDisplayHelper {

    /**
     * Told which change the patient chose for an appointment.
     */
    public interface ActionTypeListener {
        /**
         * Receives RESCHEDULE from the positive button of promptForActionType and CANCEL from its
         * negative button.
         */
        void onActionTypeSelected(AppointmentService.ChangeAppointmentType type);
    }

    /**
     * Told the patient chose to go on to eCheck-in for the appointment.
     */
    public interface ECheckInListener {
        /**
         * Receives the same appointment that was passed to showEcheckInIncomplete.
         */
        void onECheckIn(Appointment appointment);
    }

    /**
     * Private constructor, because the class holds only static methods.
     */
    private AppointmentDisplayHelper() {
    }

    /**
     * Opens the appointment's details.
     */
    public static void performAppointmentAction(Context context, Appointment appointment) {
        Intent intent = FutureAppointmentFragment.createIntent(context, appointment);
        // createIntent can return null, and then nothing opens and no message is shown.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Asks whether to reschedule or cancel the appointment.
     */
    public static void promptForActionType(Context context, @NonNull ActionTypeListener listener) {
        // Only the two button clicks reach the listener: the reschedule button maps to RESCHEDULE
        // and the cancel-visit button maps to CANCEL.
        AlertDialogHelper.showAlert(context, R.string.wp_future_appointment_change_title, R.string.wp_future_appointment_change_message,
                R.string.wp_future_appointment_reschedule, R.string.wp_future_appointment_cancel_visit, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        listener.onActionTypeSelected(AppointmentService.ChangeAppointmentType.RESCHEDULE);
                    }

                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                        listener.onActionTypeSelected(AppointmentService.ChangeAppointmentType.CANCEL);
                    }
                });
    }

    /**
     * Asks the patient to confirm leaving the wait list; runs onConfirmed when they do.
     */
    public static void confirmLeaveWaitList(Context context, @NonNull Runnable onConfirmed) {
        // Only onPositiveClick is overridden, so only the yes button runs onConfirmed; no goes to
        // whatever AlertDialogHelper's listener does by default.
        AlertDialogHelper.showAlert(context, R.string.wp_future_appointment_leave_wait_list_title, R.string.wp_future_appointment_leave_wait_list_message,
                R.string.wp_generic_yes, R.string.wp_generic_no, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        onConfirmed.run();
                    }
                });
    }

    /**
     * The appointment can't be canceled online: the patient is asked to call the clinic.
     */
    public static void showAppointmentNotice(Context context, Appointment appointment) {
        // Both strings are resolved from resources here and passed to the text-based showAlert
        // overload.
        AlertDialogHelper.showAlert(context, context.getString(R.string.wp_future_appointment_call_to_cancel_title),
                context.getString(R.string.wp_future_appointment_call_to_cancel_message));
    }

    /**
     * The appointment can't be canceled at all.
     */
    public static void showAppointmentWarning(Context context, Appointment appointment) {
        AlertDialogHelper.showAlert(context, context.getString(R.string.wp_future_appointment_cannot_cancel_title),
                context.getString(R.string.wp_future_appointment_cannot_cancel_message));
    }

    public static void showWaitListError(Context context) {
        // Uses the same wait list message that buildWaitListResponseFailedAlert in the display
        // manager uses for a failed response.
        AlertDialogHelper.showAlert(context, R.string.wp_generic_error_title, R.string.wp_waitlist_offer_unavailable_message);
    }

    public static void showWaitListLeft(Context context) {
        AlertDialogHelper.showAlert(context, context.getString(R.string.wp_future_appointment_wait_list_left));
    }

    public static void showWaitListMessage(Context context, DisplayText title, DisplayText message) {
        // A null title or message is passed on as null instead of calling getText on it, so a
        // caller may give just one of the two.
        AlertDialogHelper.showAlert(context, title == null ? null : title.getText(context), message == null ? null : message.getText(context));
    }

    public static void showCannotJoin(Context context) {
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_cannot_join);
    }

    public static void showConferenceFull(Context context) {
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_conference_full);
    }

    public static void showJoinDeniedBySecurity(Context context) {
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_join_denied);
    }

    public static void showJoinPreventedByRule(Context context) {
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_join_prevented);
    }

    public static void showOnDemandOutsideWindow(Context context) {
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_on_demand_closed);
    }

    /**
     * The visit can be joined only shortly before it starts and while it lasts.
     */
    public static void showOutsideJoinWindow(Context context, int appointmentLength) {
        // appointmentLength is the only format argument of the outside-window string; for example,
        // 30 fills its placeholder with 30.
        AlertDialogHelper.showAlert(context, context.getString(R.string.wp_videovisit_outside_window, appointmentLength));
    }

    /**
     * eCheck-in must be finished before the video visit; the patient may go on to it.
     */
    public static void showEcheckInIncomplete(Context context, Appointment appointment, @NonNull ECheckInListener listener) {
        // The continue button hands the appointment to the listener to start eCheck-in; the no
        // button has no handler here.
        AlertDialogHelper.showAlert(context, R.string.wp_videovisit_echeckin_title, R.string.wp_videovisit_echeckin_message,
                R.string.wp_videovisit_echeckin_continue, R.string.wp_generic_no, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        listener.onECheckIn(appointment);
                    }
                });
    }
}
