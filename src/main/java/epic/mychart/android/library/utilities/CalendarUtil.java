package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;

import java.util.Date;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.AlertDialogHelper;

/**
 * Adds an appointment to the device's calendar app.
 */
public final class CalendarUtil {

    /**
     * Told whether the patient wants a reminder with the calendar event, or gave up.
     */
    public interface CalendarPromptListener {
        void onChoiceMade(boolean addReminder);

        void onCancel();
    }

    private CalendarUtil() {
    }

    /**
     * Asks whether the calendar event should come with a reminder.
     */
    public static void promptForReminder(Activity activity, @NonNull CalendarPromptListener listener) {
        AlertDialogHelper.showAlert(activity, R.string.wp_futureappointment_calendar_title, R.string.wp_futureappointment_calendar_reminder_message,
                R.string.wp_generic_yes, R.string.wp_generic_no, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {
                        listener.onChoiceMade(true);
                    }

                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {
                        listener.onChoiceMade(false);
                    }
                });
    }

    /**
     * The calendar app's new event for the appointment: its visit as the title, its department
     * as the place, from its start for its length (an hour when the length is not known).
     */
    public static Intent buildCalendarIntent(Activity activity, Appointment appointment, boolean addReminder) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, appointment.getDisplayText(activity));
        Date start = appointment.getDisplayDate();
        if (start != null) {
            Integer minutes = appointment.getDurationMinutes();
            long length = (minutes == null || minutes <= 0 ? 60 : minutes) * 60_000L;
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start.getTime() + length);
        }
        if (appointment.getPrimaryDepartment() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, appointment.getPrimaryDepartment().getName());
        }
        intent.putExtra(CalendarContract.Events.HAS_ALARM, addReminder);
        return intent;
    }
}
