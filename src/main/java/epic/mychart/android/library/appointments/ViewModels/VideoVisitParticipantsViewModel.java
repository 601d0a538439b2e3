package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The guests invited to a video visit.
 */
public class VideoVisitParticipantsViewModel {
    private final Appointment appointment;

    public VideoVisitParticipantsViewModel(Appointment appointment) {
        this.appointment = appointment;
    }

    public boolean shouldDisplay() {
        return appointment.isTelemedicine() && !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    public String getParticipantsText(Context context) {
        int count = appointment.getVideoVisitInvitedGuests().size();
        return context.getResources().getQuantityString(R.plurals.wp_future_appointment_video_guests, count, count);
    }
}
