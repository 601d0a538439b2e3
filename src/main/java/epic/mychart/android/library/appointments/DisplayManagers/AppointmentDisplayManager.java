package epic.mychart.android.library.appointments.DisplayManagers;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.dialogs.AlertDialogHelper;

/**
 * Decides what an appointment shows: which actions and sections apply to it.
 */
public class AppointmentDisplayManager {

    private AppointmentDisplayManager() {
    }

    /**
     * eCheck-in applies when the organization offers it for the appointment and it is still
     * needed: not offered, not needed and unknown statuses leave it out.
     */
    public static boolean isECheckInApplicable(Appointment appointment) {
        switch (appointment.getECheckInStatus()) {
            case NotYetAvailable:
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
            default:
                return false;
        }
    }

    /**
     * A past visit has an after-visit summary when the server offers one in any form.
     */
    public static boolean hasVisitSummary(Appointment appointment) {
        return appointment.hasMoAvs() || appointment.getAvsType() != Appointment.AvsType.Unknown;
    }

    /**
     * A title and message to show the patient in an alert.
     */
    public static class AlertMessage {
        public final DisplayText title;
        public final DisplayText message;

        public AlertMessage(DisplayText title, DisplayText message) {
            this.title = title;
            this.message = message;
        }

        public AlertDialog show(Context context) {
            return AlertDialogHelper.showAlert(context, title == null ? null : title.getText(context),
                    message == null ? null : message.getText(context));
        }
    }

    /**
     * An appointment made of several visits on one day (a group of component appointments).
     */
    public static boolean isGroupAppointment(Appointment appointment) {
        return appointment.hasComponentAppointments() && appointment.hasMultipleComponents();
    }

    /**
     * eCheck-in is offered for the appointment and can still be started or finished.
     */
    public static boolean canECheckIn(Appointment appointment) {
        switch (appointment.getECheckInStatus()) {
            case NotStarted:
            case InProgress:
                return true;
            default:
                return false;
        }
    }

    /**
     * A visit that has taken place: a past appointment, admission, emergency visit or surgery.
     */
    public static boolean isPastVisit(Appointment appointment) {
        switch (appointment.getVisitCategory()) {
            case PastAppointment:
            case PastAdmission:
            case PastED:
            case PastSurgery:
                return true;
            default:
                return false;
        }
    }

    /**
     * A past visit has details to show when its clinical information or notes are available.
     */
    public static boolean hasVisitDetails(Appointment appointment) {
        return appointment.isClinicalInformationAvailable() || appointment.isClinicalNoteAvailable();
    }

    /**
     * What the patient is told after scheduling: how many visits were scheduled, rescheduled or
     * requested. No message for details that say nothing was scheduled.
     */
    public static AlertMessage getJustScheduledMessage(JustScheduledDetails details, boolean isList) {
        if (details == null || !details.getJustScheduled()) {
            return new AlertMessage(null, null);
        }
        int count = details.getNumAppts();
        DisplayText title;
        DisplayText message;
        switch (details.getMode()) {
            case Reschedule:
                title = new DisplayText.ResourceText(R.string.wp_appointment_just_rescheduled_title);
                message = new DisplayText.ResourceText(R.string.wp_appointment_just_rescheduled_message);
                break;
            case ApptRequest:
                title = new DisplayText.ResourceText(R.string.wp_appointment_just_requested_title);
                message = new DisplayText.ResourceText(R.string.wp_appointment_just_requested_message);
                break;
            default:
                title = new DisplayText.ResourceText(R.string.wp_appointment_just_scheduled_title);
                message = new DisplayText.ComputedText(context -> context.getResources()
                        .getQuantityString(R.plurals.wp_appointment_just_scheduled_message, Math.max(count, 1), Math.max(count, 1)));
                break;
        }
        return new AlertMessage(title, message);
    }

    public static AlertMessage buildUpdateFailedAlert(Context context) {
        return new AlertMessage(new DisplayText.ResourceText(R.string.wp_generic_error_title),
                new DisplayText.ResourceText(R.string.wp_future_appointment_update_failed));
    }

    public static AlertMessage buildLeaveWaitListFailedAlert(Context context) {
        return new AlertMessage(new DisplayText.ResourceText(R.string.wp_generic_error_title),
                new DisplayText.ResourceText(R.string.wp_future_appointment_leave_wait_list_failed));
    }

    public static AlertMessage buildWaitListResponseFailedAlert(Context context) {
        return new AlertMessage(new DisplayText.ResourceText(R.string.wp_generic_error_title),
                new DisplayText.ResourceText(R.string.wp_waitlist_offer_unavailable_message));
    }
}
