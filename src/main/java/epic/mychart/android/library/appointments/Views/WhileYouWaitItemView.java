package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * A row of the While You Wait section. Implementations are Views with a constructor that takes
 * only a Context (the section creates them by reflection).
 */
public interface WhileYouWaitItemView {
    void setViewModel(AppointmentItemViewModel viewModel);
}
