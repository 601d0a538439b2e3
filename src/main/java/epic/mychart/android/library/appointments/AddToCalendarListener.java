/*
 * Opens the device calendar for one appointment once the patient answers the reminder prompt.
 * CalendarUtil builds the intent with or without a reminder, and the fragment starts it.
 * Cancelling the prompt does nothing.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.utilities.CalendarUtil;

class AddToCalendarListener implements CalendarUtil.CalendarPromptListener
{
    final FutureAppointmentFragment owner;
    final Activity activity;
    final Appointment appointment;
    final FutureAppointmentFragment fragment;

    AddToCalendarListener(final FutureAppointmentFragment owner, final Activity activity, final Appointment appointment, final FutureAppointmentFragment fragment)
    {
        this.owner = owner;
        this.activity = activity;
        this.appointment = appointment;
        this.fragment = fragment;
    }

    @Override
    public void onChoiceMade(boolean addReminder)
    {
        Intent calIntent = CalendarUtil.buildCalendarIntent(activity, appointment, addReminder);
        try
        {
            // If the intent cannot be started, for instance when no app handles it, any exception
            // ends in the no-calendar message instead of propagating.
            fragment.startActivity(calIntent);
        }
        catch (Exception e)
        {
            AlertDialogHelper.showMessage(activity, R.string.wp_futureappointment_alert_nocalendar_message);
        }
    }

    @Override
    public void onCancel() { }
}
