/*
 * Builds the eCheck-in dialog's state for a visit. The candidate appointments, a group's
 * components or else the visit alone, are filtered through
 * AppointmentDisplayManager.isECheckInApplicable, and each one kept becomes a row. A row fires
 * statusEvent to start or continue eCheck-in, or detailsEvent to open the appointment, and
 * observers of those events act on the chosen appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * The eCheck-in dialog of a group visit: each appointment that offers eCheck-in, with its status.
 */
public class EcheckinDialogViewModel extends AppointmentSelectionViewModel {
    public final PEEventInfoObservable<Appointment> statusEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> detailsEvent = new PEEventInfoObservable<>();

    @Override
    protected SelectionState createSelectionState(Appointment appointment) {
        List<EcheckinDetailViewModel> items = new ArrayList<>();
        for (Appointment component : appointmentsOf(appointment)) {
            // A non-group visit also goes through this filter, so a single visit without
            // applicable eCheck-in yields an empty row list.
            if (AppointmentDisplayManager.isECheckInApplicable(component)) {
                items.add(new EcheckinDetailViewModel(component, this));
            }
        }
        return new SelectionState(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_dialog_title),
                new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_dialog_subtitle), items, false);
    }
}
