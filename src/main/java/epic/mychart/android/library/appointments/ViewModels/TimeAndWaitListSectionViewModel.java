package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The time section of a future appointment: its times with the cancel and calendar buttons, its
 * wait list status and a video visit's guests.
 */
public class TimeAndWaitListSectionViewModel implements AppointmentSectionViewModel {
    /**
     * Learns what the patient does in the time section.
     */
    public interface Listener {
        void onCancelDirect(Appointment appointment);

        void onRequestCancel(Appointment appointment);

        void onCallToCancel(Appointment appointment);

        void onCancelUnavailable(Appointment appointment);

        void onRemind(Appointment appointment);

        void onMessage(DisplayText message);

        void onLeaveWaitList();

        void onParticipants(Appointment appointment);
    }

    public final PEChangeObservable<TimeViewModel> timeViewModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<WaitListDetailViewModel> waitListDetailViewModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<VideoVisitParticipantsViewModel> videoVisitParticipantsViewModel = new PEChangeObservable<>(null);

    private Listener listener;
    private Appointment appointment;

    @Override
    public void setOwner(Object owner) {
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        appointment = args.getAppointment();
        timeViewModel.setValue(new TimeViewModel(appointment, listener));
        waitListDetailViewModel.setValue(appointment.isOnWaitList() ? new WaitListDetailViewModel(listener) : null);
        videoVisitParticipantsViewModel.setValue(new VideoVisitParticipantsViewModel(appointment, listener));
    }

    /**
     * Opens the wait list part of the section: the patient is told the appointment's wait list
     * status. Nothing happens for an appointment that is not on the wait list.
     */
    public void open() {
        if (listener != null && waitListDetailViewModel.getValue() != null) {
            listener.onMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_wait_list_message));
        }
    }
}
