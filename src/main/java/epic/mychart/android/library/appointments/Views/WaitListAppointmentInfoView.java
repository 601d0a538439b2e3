/*
 * A vertical layout inflated from its own XML, with four labels filled from a wait-list
 * appointment view model. Both constructors run init, which inflates the layout into this view and
 * looks up the labels once. setViewModel then writes each label, so it relies on init having run
 * first.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * One appointment of a wait list offer: date, time, provider and department.
 */
public class WaitListAppointmentInfoView extends LinearLayout {
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView providerLabel;
    private TextView departmentLabel;

    public WaitListAppointmentInfoView(Context context) {
        super(context);
        init();
    }

    public WaitListAppointmentInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which is why the findViewById lookups below can find them.
        inflate(getContext(), R.layout.wp_wait_list_appointment_info_view, this);
        dateLabel = findViewById(R.id.wp_wait_list_appointment_date);
        timeLabel = findViewById(R.id.wp_wait_list_appointment_time);
        providerLabel = findViewById(R.id.wp_wait_list_appointment_provider);
        departmentLabel = findViewById(R.id.wp_wait_list_appointment_department);
    }

    public void setViewModel(WaitListAppointmentViewModel viewModel) {
        // Each label goes through ActivityUtils.setTextOrHide with its own text. Date and time are
        // built with the view's context; provider and department are built without it.
        ActivityUtils.setTextOrHide(dateLabel, viewModel.getDateText(getContext()));
        ActivityUtils.setTextOrHide(timeLabel, viewModel.getTimeText(getContext()));
        ActivityUtils.setTextOrHide(providerLabel, viewModel.getProviderText());
        ActivityUtils.setTextOrHide(departmentLabel, viewModel.getDepartmentText());
    }
}
