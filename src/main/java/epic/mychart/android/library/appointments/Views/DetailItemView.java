package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.HeaderViewModel;

/**
 * A view that shows one section of the future appointment details. The screen hands every
 * section's view model to setViewModel(AppointmentSectionViewModel); a header view takes its header view
 * model through setViewModel(HeaderViewModel).
 */
public interface DetailItemView {
    default void setViewModel(AppointmentSectionViewModel viewModel) {
        if (viewModel instanceof HeaderViewModel) {
            setViewModel((HeaderViewModel) viewModel);
        }
    }

    default void setViewModel(HeaderViewModel viewModel) {
    }
}
