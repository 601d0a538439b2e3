package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;

/**
 * A section view of the future appointment details that binds a section view model.
 */
public interface AppointmentDetailView extends DetailItemView {
    @Override
    void setViewModel(AppointmentSectionViewModel viewModel);
}
