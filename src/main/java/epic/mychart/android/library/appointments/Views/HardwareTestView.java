/*
 * Adds to the shared future-detail item view one step of its own: tapping the action button starts
 * a hardware test on the bound view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.HardwareTestViewModel;

public class HardwareTestView extends FutureDetailItemView {

    public HardwareTestView(Context context) {
        super(context);
    }

    public HardwareTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HardwareTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private HardwareTestViewModel hardwareViewModel;

    /**
     * The tap does nothing until a HardwareTestViewModel has been set.
     */
    @Override
    protected void onActionClick() {
        if(hardwareViewModel != null) {
            hardwareViewModel.startHardwareTest();
        }
    }

    @Override
    public void setViewModel(AppointmentItemViewModel itemViewModel) {
        // The base class gets every item view model, but only a HardwareTestViewModel is kept for
        // the action tap.
        super.setViewModel(itemViewModel);
        if (itemViewModel instanceof HardwareTestViewModel) {
            hardwareViewModel = (HardwareTestViewModel) itemViewModel;
        }
    }
}
