package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureItemViewModel;

public class PFIOView extends FutureDetailItemView implements GetReadyOrWhileYouWaitItemView {
    private FutureItemViewModel futureItemViewModel;

    public PFIOView(Context context) {
        super(context);
    }

    public PFIOView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFIOView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onActionClick() {
        // Clicks are dropped until setViewModel has received a FutureItemViewModel.
        if (futureItemViewModel != null) {
            futureItemViewModel.handleActionClick();
        }
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // The parent binds first for any item model. futureItemViewModel is replaced only by a
        // FutureItemViewModel, so a model of another type keeps the earlier one.
        super.setViewModel(viewModel);

        if(viewModel instanceof FutureItemViewModel) {
            futureItemViewModel = (FutureItemViewModel)viewModel;
        }
    }
}
