/*
 * Shows one centered line of text as an appointment-list row. The label is built in code with a
 * fixed style, a white background and padding, and setViewModel sets its text from a
 * GenericMessageViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.GenericMessageViewModel;

public class GenericMessageItemView extends FrameLayout implements AppointmentItemView {
    private TextView messageLabel;

    public GenericMessageItemView(Context context) {
        super(context);
        initView();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        //The label is created programmatically, without a layout file.
        messageLabel = new TextView(getContext());
        messageLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The white background is fixed and is not taken from the organization theme.
        messageLabel.setBackgroundColor(Color.WHITE);
        messageLabel.setTextAppearance(getContext(), R.style.WP_Text_Subhead_Secondary);
        // One padding value, rounded to whole pixels from the dimension resource, is applied to
        // all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        messageLabel.setPadding(padding, padding, padding, padding);

        // The params passed here replace the ones set on the label earlier. Both give full width
        // and content height.
        addView(messageLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        // Other model types are ignored and the previous message stays on screen.
        if (!(viewModel instanceof GenericMessageViewModel)) {
            return;
        }
        GenericMessageViewModel genericModel = (GenericMessageViewModel)viewModel;
        messageLabel.setText(genericModel.getMessage(getContext()));
    }
}
