/*
 * Describes a video visit's invited guests as a count-based line and passes a tap on it to the
 * time section's listener together with the appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The guests invited to a video visit.
 */
public class VideoVisitParticipantsViewModel {
    private final Appointment appointment;
    private final TimeAndWaitListSectionViewModel.Listener listener;

    public VideoVisitParticipantsViewModel(Appointment appointment, TimeAndWaitListSectionViewModel.Listener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }

    public boolean shouldDisplay() {
        // Shown only for a telemedicine appointment with at least one invited guest.
        return appointment.isTelemedicine() && !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    public String getParticipantsText(Context context) {
        int count = appointment.getVideoVisitInvitedGuests().size();
        // The count both chooses the plural form and fills the text; for example, 2 guests give
        // the plural form showing 2.
        return context.getResources().getQuantityString(R.plurals.wp_future_appointment_video_guests, count, count);
    }

    public void onClick() {
        // With a null listener the tap does nothing.
        if (listener != null) {
            listener.onParticipants(appointment);
        }
    }
}
