package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * What the patient can do with a visit from its details: share it, give feedback, join its video,
 * open its details or places, answer offers, and close the screen. As a section of the details, it
 * offers sharing the visit.
 */
public class AppointmentActionsViewModel implements AppointmentSectionViewModel {
    public interface Listener extends ProviderDepartmentViewModel.Listener, InpatientDetailsViewModel.Listener,
            LinkedOfferViewModel.OfferListener {
        void onShare(Appointment appointment);

        void onFeedback(Appointment appointment);

        void onVideo(Appointment appointment);

        void onViewDetails(Appointment appointment);

        void onDirections(Appointment appointment);

        void onAppointmentSelected(Appointment appointment);

        void onCloseRequested(Appointment appointment);

        void onClose();

        void onReload();

        void onActionFailed(ErrorInfo error);

        void onErrorOccurred(ErrorInfo error);
    }

    private Listener listener;
    private Appointment appointment;

    @Override
    public void setOwner(Object owner) {
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        appointment = args.getAppointment();
    }

    public void onShareClicked() {
        if (listener != null) {
            listener.onShare(appointment);
        }
    }
}
