/*
 * Shows a copay choice as a title and detail row, reusing the shared selection-row layout. A tap
 * anywhere on the row is reported to the view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * A row of the copay dialog; a tap chooses the appointment's copay.
 */
public class CopayDetailView extends FrameLayout {
    private final TextView titleLabel;
    private final TextView detailLabel;

    public CopayDetailView(Context context) {
        super(context);
        inflate(context, R.layout.wp_appointment_selection_row, this);
        titleLabel = findViewById(R.id.wp_selection_row_title);
        detailLabel = findViewById(R.id.wp_selection_row_detail);
    }

    public void setCopayDetailViewModel(final CopayDetailViewModel viewModel) {
        ActivityUtils.setTextOrHide(titleLabel, viewModel.getTitle(getContext()));
        ActivityUtils.setTextOrHide(detailLabel, viewModel.getDetail(getContext()));
        // The whole row takes the tap, and binding again replaces the handler with one for the new
        // view model.
        setOnClickListener(v -> viewModel.onSelected());
    }
}
