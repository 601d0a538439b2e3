/*
 * A vertical layout inflated from its own XML, with a title, a message and a leave button, all
 * filled from a wait-list detail view model. init runs from both constructors and looks up the
 * three views once. setViewModel then sets the texts and routes the button's clicks to the view
 * model's leave handler.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

/**
 * Tells the patient the appointment is on the wait list, with a button to leave it.
 */
public class WaitListDetailView extends LinearLayout {
    private TextView titleLabel;
    private TextView messageLabel;
    private CoreButton leaveButton;

    public WaitListDetailView(Context context) {
        super(context);
        init();
    }

    public WaitListDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.wp_wait_list_detail_view, this);
        titleLabel = findViewById(R.id.wp_wait_list_detail_title);
        messageLabel = findViewById(R.id.wp_wait_list_detail_message);
        leaveButton = findViewById(R.id.wp_wait_list_detail_leave_button);
    }

    public void setViewModel(WaitListDetailViewModel viewModel) {
        titleLabel.setText(viewModel.getTitle(getContext()));
        messageLabel.setText(viewModel.getMessage(getContext()));
        // A new listener is set on each call, so only the view model bound most recently receives
        // the leave click.
        leaveButton.setOnClickListener(v -> viewModel.onLeaveClicked());
    }
}
