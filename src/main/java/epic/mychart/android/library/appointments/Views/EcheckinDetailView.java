/*
 * Shows an eCheck-in row with a title and a status label in the shared selection-row layout. A tap
 * on the row opens the appointment's details. The status label gets its own tap, which starts
 * eCheck-in, only when the view model says the status can be selected.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * A row of the eCheck-in dialog: a tap on the appointment shows its details, a tap on an open
 * status starts its eCheck-in.
 */
public class EcheckinDetailView extends FrameLayout {
    private final TextView titleLabel;
    private final TextView statusLabel;

    public EcheckinDetailView(Context context) {
        super(context);
        inflate(context, R.layout.wp_appointment_selection_row, this);
        titleLabel = findViewById(R.id.wp_selection_row_title);
        statusLabel = findViewById(R.id.wp_selection_row_detail);
    }

    public void setViewModel(final EcheckinDetailViewModel viewModel) {
        ActivityUtils.setTextOrHide(titleLabel, viewModel.getTitle(getContext()));
        ActivityUtils.setTextOrHide(statusLabel, viewModel.getStatusText(getContext()));
        setOnClickListener(v -> viewModel.onDetailsSelected());
        // The label sits inside the row, so when it is selectable, taps on it start eCheck-in
        // instead of opening details.
        if (viewModel.isStatusSelectable()) {
            statusLabel.setOnClickListener(v -> viewModel.onStatusSelected());
        } else {
            // Clearing the listener does not undo the clickable state that a non-null listener set
            // on a reused row. Clickable is turned off as well, so taps on the status fall through
            // to the row.
            statusLabel.setOnClickListener(null);
            statusLabel.setClickable(false);
        }
    }
}
