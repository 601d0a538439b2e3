package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel2;
import epic.mychart.android.library.appointments.ViewModels.HeaderViewModel;

/**
 * A view that shows one section of the future appointment details. The screen hands every
 * section's view model to setViewModel(AppointmentViewModel2); a header view takes its header view
 * model through setViewModel(HeaderViewModel).
 */
public interface DetailItemView {
    default void setViewModel(AppointmentViewModel2 viewModel) {
        if (viewModel instanceof HeaderViewModel) {
            setViewModel((HeaderViewModel) viewModel);
        }
    }

    default void setViewModel(HeaderViewModel viewModel) {
    }
}
