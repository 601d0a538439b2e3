/*
 * Inflates the actions layout into itself and, once bound to an actions view model, sends share
 * button taps to it. A view model of any other type installs no handler.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;

/**
 * The visit's actions section: its share button.
 */
public class AppointmentActionsView extends FrameLayout implements ViewModelBindingView {

    public AppointmentActionsView(Context context) {
        super(context);
        inflate(context, R.layout.wp_apt_future_appointment_actions, this);
    }

    @Override
    public void setViewModel(AppointmentSectionViewModel viewModel) {
        if (viewModel instanceof AppointmentActionsViewModel) {
            // The lambda keeps the view model, and binding again replaces the handler with one for
            // the new view model.
            findViewById(R.id.wp_share_button).setOnClickListener(v -> ((AppointmentActionsViewModel) viewModel).onShareClicked());
        }
    }
}
