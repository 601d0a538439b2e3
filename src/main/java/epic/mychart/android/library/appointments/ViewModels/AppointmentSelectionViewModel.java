package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog's choice among the appointments of a visit (the visit itself, or each appointment of a
 * group visit): its title, subtitle and one row per appointment to choose.
 */
public abstract class AppointmentSelectionViewModel {
    /**
     * What the dialog shows.
     */
    public static class SelectionState {
        private final DisplayText title;
        private final DisplayText subtitle;
        private final List<?> items;
        private final boolean loading;

        public SelectionState(DisplayText title, DisplayText subtitle, List<?> items, boolean loading) {
            this.title = title;
            this.subtitle = subtitle;
            this.items = items;
            this.loading = loading;
        }

        public String getTitle(Context context) {
            return title == null ? null : title.getText(context);
        }

        public String getSubtitle(Context context) {
            return subtitle == null ? null : subtitle.getText(context);
        }

        public List<?> getItems() {
            return items;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    public final PEChangeObservable<SelectionState> selectionState = new PEChangeObservable<>(null);

    public void selectAppointment(Appointment appointment) {
        selectionState.setValue(createSelectionState(appointment));
    }

    public void clearSelection() {
        selectionState.setValue(null);
    }

    /**
     * The appointments to choose among: a group visit's appointments, or else the visit itself.
     */
    protected static List<Appointment> appointmentsOf(Appointment appointment) {
        List<Appointment> appointments = new ArrayList<>();
        if (appointment.hasComponentAppointments()) {
            for (Object component : appointment.getComponentAppointments()) {
                appointments.add((Appointment) component);
            }
        } else {
            appointments.add(appointment);
        }
        return appointments;
    }

    protected abstract SelectionState createSelectionState(Appointment appointment);
}
