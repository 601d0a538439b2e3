package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;

/**
 * A view that draws an item of the appointment list.
 */
public interface AppointmentItemView {
    void setViewModel(AppointmentViewModel viewModel);
}
