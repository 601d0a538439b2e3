/*
 * Shows a loading indicator row for the appointment list. It inflates the shared loading layout,
 * stretches it across the row, paints it white and sets the generic loading message. It keeps no
 * model, so binding has no effect and the row looks the same for every model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;

/**
 * Loading indicator view for the appointment list.
 */
public class LoadingItemView extends FrameLayout implements AppointmentItemView {

    public LoadingItemView(Context context) {
        super(context);
        initView();
    }

    public LoadingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        // Nothing to do in here
    }

    private void initView() {
        // The layout is inflated with no parent, so its size comes only from the FrameLayout
        // params passed to addView below.
        View loadingView = View.inflate(getContext(), R.layout.wp_loading_dialog, null);
        LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(loadingView, frameLayoutParams);

        loadingView.setBackgroundColor(Color.WHITE);
        // The inflated layout must contain a TextView with this id for the message to be set.
        TextView loadingLabel = (TextView)loadingView.findViewById(R.id.wp_loading_message);
        String loadingMessage = getContext().getString(R.string.wp_generic_loading_message);
        loadingLabel.setText(loadingMessage);
    }
}
