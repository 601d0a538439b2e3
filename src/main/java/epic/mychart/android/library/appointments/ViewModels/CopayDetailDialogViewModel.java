/*
 * Builds the copay dialog's state from a visit and turns the choice of a row into an event.
 * appointmentsOf yields a group's component appointments, or else the visit alone, and each one
 * with a copay becomes a row. Choosing a row fires copayDetailEvent with that appointment, and an
 * observer acts on it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * The copay dialog: the visit's appointments that have a copay; choosing one pays it.
 */
public class CopayDetailDialogViewModel extends AppointmentSelectionViewModel {
    public final PEEventInfoObservable<Appointment> copayDetailEvent = new PEEventInfoObservable<>();

    @Override
    protected SelectionState createSelectionState(Appointment appointment) {
        List<CopayDetailViewModel> items = new ArrayList<>();
        for (Appointment component : appointmentsOf(appointment)) {
            // Appointments without a copay are left out, so a group of three where only one has a
            // copay yields a single row; with none the item list is empty, but the returned state
            // is still non-null.
            if (component.getCopay() != null) {
                items.add(new CopayDetailViewModel(component, this));
            }
        }
        return new SelectionState(new DisplayText.ResourceText(R.string.wp_future_appointment_copay_dialog_title),
                new DisplayText.ResourceText(R.string.wp_future_appointment_copay_dialog_subtitle), items, false);
    }
}
