package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * A row of the Get Ready section. Implementations are Views with a constructor that takes only a
 * Context (the section creates them by reflection).
 */
public interface GetReadyItemView {
    void setViewModel(AppointmentItemViewModel viewModel);
}
