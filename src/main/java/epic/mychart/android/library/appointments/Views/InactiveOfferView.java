/*
 * Shows the prompt for an inactive offer: a single label, tinted with the organization's warning
 * background color, whose text comes from an InactiveOfferViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.InactiveOfferViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

public class InactiveOfferView extends FrameLayout implements AppointmentView {
    private TextView promptLabel;

    public InactiveOfferView(Context context) {
        super(context);
        initViews();
    }

    public InactiveOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InactiveOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews() {
        View rootView = inflate(getContext(), R.layout.wp_appointment_inactive_offer_view, this);
        promptLabel = rootView.findViewById(R.id.wp_inactive_offer_prompt_label);
        // Without a theme for the current organization, the label keeps the background from the
        // layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        // Other appointment view models are ignored; the prompt is set once and isn't bound, so it
        // changes only on the next setViewModel call.
        if (!(viewModel instanceof InactiveOfferViewModel)) {
            return;
        }
        InactiveOfferViewModel inactiveOfferViewModel = (InactiveOfferViewModel) viewModel;
        ActivityUtils.setTextOrHide(promptLabel, inactiveOfferViewModel.getPromptText(getContext()));
    }
}
