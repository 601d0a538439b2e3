package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel2;

/**
 * A section view of the future appointment details that binds a section view model.
 */
public interface ViewModelBindingView extends DetailItemView {
    @Override
    void setViewModel(AppointmentViewModel2 viewModel);
}
