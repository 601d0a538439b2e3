/*
 * Shows an offer of a standalone appointment: a prompt, a nested WaitListAppointmentInfoView
 * describing the offered slot, and accept and decline buttons. The constructors inflate the layout
 * and wire the clicks once, and setViewModel then fills the text and accessibility descriptions
 * from a StandAloneOfferViewModel. The button listeners read the viewModel field when tapped, so
 * they do nothing until a model is set and then follow whichever model was set last.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.StandAloneOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * A View used to display a possible standalone appointment being offered to the user.
 */
public class StandAloneOfferView extends FrameLayout implements AppointmentItemView {

    /**
     * Stays null until setViewModel gets a StandAloneOfferViewModel, and both click handlers check
     * for that.
     */
    private StandAloneOfferViewModel viewModel;

    private TextView promptLabel;
    private WaitListAppointmentInfoView appointmentInfoView;
    private CoreButton acceptButton;
    private CoreButton declineButton;

    public StandAloneOfferView(Context context) {
        super(context);
        initViews();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The row is inflated without a parent and then added explicitly, so it fills this frame
        // in both directions.
        View rowView = View.inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(rowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        promptLabel = rowView.findViewById(R.id.wp_wait_list_offer_prompt_label);
        appointmentInfoView = rowView.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = rowView.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = rowView.findViewById(R.id.wp_decline_offer_text_view_button);

        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null) { return; }

                viewModel.onAcceptClick();
            }
        });

        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null) { return; }

                viewModel.onDeclineClick();
            }
        });

        // The prompt takes the organization theme's warning background color. With no theme, the
        // layout's own background remains.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentViewModel viewModel) {
        Context context = getContext();

        // Other model types are ignored, so content from an earlier offer stays shown.
        if (!(viewModel instanceof StandAloneOfferViewModel)) {
            return;
        }
        this.viewModel = (StandAloneOfferViewModel)viewModel;

        ActivityUtils.setText(promptLabel, this.viewModel.getPromptText(getContext()));

        // Pass the appointment info view model on to its view.
        WaitListAppointmentViewModel appointmentViewModel = this.viewModel.getAppointmentViewModel();
        // Without an appointment view model, the info view is hidden rather than left with
        // whatever it showed before.
        if (appointmentViewModel == null) {
            appointmentInfoView.setVisibility(GONE);
        } else {
            appointmentInfoView.setVisibility(VISIBLE);
            appointmentInfoView.setViewModel(appointmentViewModel);
        }

        // The prompt text is fetched a second time here to serve as the prompt's spoken
        // description.
        setContentDescriptions(this.viewModel.getPromptText(context),
                this.viewModel.getAppointmentDescription(context),
                this.viewModel.getAcceptDescription(context),
                this.viewModel.getDeclineDescription(context));
    }

    /**
     * Sets content description of the given elements to facilitate accessibility.
     * Adds a newline character between the appointment title and its description.
     */
    private void setContentDescriptions(String promptText, String appointmentText, String acceptText, String declineText) {
        // getRootView returns the topmost view reached through the parents, so this setting
        // applies to that view rather than only to this frame.
        getRootView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        promptLabel.setContentDescription(promptText);
        // The info view is announced as the localized new-appointment title, a newline, and then
        // the appointment description from the view model.
        appointmentInfoView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_new_appointment_title) + "\n" + appointmentText);
        acceptButton.setContentDescription(acceptText);
        declineButton.setContentDescription(declineText);
    }
}
