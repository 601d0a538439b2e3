/*
 * Shows a wait-list offer that is tied to an appointment already scheduled: a prompt, the offered
 * and the scheduled appointment, and accept and decline buttons. The same view can be used as an
 * appointment view or as a detail section, and both setViewModel methods store the model and call
 * setViewModelInternal. That method sets the prompt and the accessibility descriptions once, and
 * binds the two appointment panels to the model. The button listeners are set up once in initViews
 * and reach the model through the viewModel field.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.LinkedOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentViewModel;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.ActivityUtils;

public class LinkedOfferView extends FrameLayout implements AppointmentDetailView, AppointmentView {
    private TextView waitListPromptLabel;
    private LinearLayout appointmentInfoLayout;
    private WaitListAppointmentInfoView scheduledAppointmentInfoView;
    private WaitListAppointmentInfoView offeredAppointmentInfoView;
    private CoreButton acceptOfferButton;
    private CoreButton declineOfferButton;

    public LinkedOfferView(Context context) {
        super(context);
        initViews();
    }

    public LinkedOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkedOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent and then added by hand with MATCH_PARENT in both
        // directions, so its size comes from here and not from the layout's own root attributes.
        View rootView = inflate(getContext(), R.layout.wp_linked_offer_view, null);
        this.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        appointmentInfoLayout = rootView.findViewById(R.id.wp_appointment_info_linear_layout);
        waitListPromptLabel = rootView.findViewById(R.id.wp_wait_list_offer_prompt_label);
        scheduledAppointmentInfoView = rootView.findViewById(R.id.wp_scheduled_appointment_info_view);
        offeredAppointmentInfoView = rootView.findViewById(R.id.wp_offered_appointment_info_view);
        acceptOfferButton = rootView.findViewById(R.id.wp_accept_offer_text_view_button);
        declineOfferButton = rootView.findViewById(R.id.wp_decline_offer_text_view_button);

        // Set once at construction, this listener reads viewModel at tap time; a tap before any
        // model is set does nothing.
        acceptOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel == null) {
                    return;
                }
                viewModel.acceptOffer();
            }
        });

        declineOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel == null) {
                    return;
                }
                viewModel.declineOffer();
            }
        });

        // When the HomePage service isn't available, the first child of the info layout moves to
        // the end; children A, B, C become B, C, A.
        if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2019.HomePage)) {
            // Move the first tile to the end of the layout
            View topTile = appointmentInfoLayout.getChildAt(0);
            appointmentInfoLayout.removeViewAt(0);
            appointmentInfoLayout.addView(topTile);
        }

        // Without a theme for the current organization, the prompt label keeps the background from
        // the layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            waitListPromptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    /**
     * Helper method that sets the view model for both setViewModel methods.
     * @param linkedOfferViewModel the view model to set.
     */
    private void setViewModelInternal(final LinkedOfferViewModel linkedOfferViewModel) {
        final Context context = getContext();
        // The prompt text is set once and isn't bound, so it changes only when a view model is set
        // again.
        ActivityUtils.setTextOrHide(waitListPromptLabel, linkedOfferViewModel.getPromptText(getContext()));

        // Removes the bindings of an earlier offer model, so only the current model's appointments
        // update the two panels.
        PEBindingManager.removeBindingsFromObserver(this);
        linkedOfferViewModel.offeredAppointment.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, WaitListAppointmentViewModel>() {
            @Override
            public void onChange(LinkedOfferView bindingObject, WaitListAppointmentViewModel oldValue,
                          WaitListAppointmentViewModel newValue) {
                if(newValue == null) {
                    offeredAppointmentInfoView.setVisibility(GONE);
                } else {
                    offeredAppointmentInfoView.setVisibility(VISIBLE);
                    offeredAppointmentInfoView.setViewModel(newValue);
                }
            }
        });

        linkedOfferViewModel.scheduledAppointment.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, WaitListAppointmentViewModel>() {
            @Override
            public void onChange(LinkedOfferView bindingObject, WaitListAppointmentViewModel oldValue,
                          WaitListAppointmentViewModel newValue) {
                if(newValue == null) {
                    scheduledAppointmentInfoView.setVisibility(GONE);
                } else {
                    scheduledAppointmentInfoView.setVisibility(VISIBLE);
                    scheduledAppointmentInfoView.setViewModel(newValue);
                }
            }
        });

        // The descriptions are computed once from the model at this point and don't follow later
        // binding changes.
        setContentDescriptions(
                linkedOfferViewModel.getPromptText(context),
                linkedOfferViewModel.getOfferedAppointmentDescription(context),
                linkedOfferViewModel.getScheduledAppointmentDescription(context),
                linkedOfferViewModel.getAcceptButtonDescription(context),
                linkedOfferViewModel.getDeclineButtonDescription(context)
        );
    }

    @Override
    public void setViewModel(AppointmentViewModel appointmentViewModel) {
        if (!(appointmentViewModel instanceof LinkedOfferViewModel)) {
            return;
        }
        final LinkedOfferViewModel viewModel = (LinkedOfferViewModel) appointmentViewModel;
        this.viewModel = viewModel;

        setViewModelInternal(viewModel);
    }


    /**
     * Written by both setViewModel methods and read by the accept and decline listeners.
     */
    private LinkedOfferViewModel viewModel;
    @Override
    public void setViewModel(AppointmentSectionViewModel appointmentViewModel) {
        // Other section view models are ignored, and the current model and its bindings stay as
        // they are.
        if (!(appointmentViewModel instanceof LinkedOfferViewModel)) {
            return;
        }
        final LinkedOfferViewModel viewModel = (LinkedOfferViewModel) appointmentViewModel;
        this.viewModel = viewModel;

        setViewModelInternal(viewModel);
    }

    private void setContentDescriptions(String promptDescription, String newApptDescription,
                                        String scheduledApptDescription, String acceptButtonDescription,
                                        String declineButtonDescription) {
        // getRootView returns the top of the hierarchy this view is in, or its top-most parent if
        // it isn't attached to a window, and that view is marked not important for accessibility.
        getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        waitListPromptLabel.setContentDescription(promptDescription);

        // Each panel is described by its localized title, a line break, and the model's
        // description of that appointment.
        String offeredApptDescription = getContext().getString(R.string.wp_wait_list_offer_new_appointment_title) + "\n" + newApptDescription;
        offeredAppointmentInfoView.setContentDescription(offeredApptDescription);

        String scheduledApptString = getContext().getString(R.string.wp_wait_list_offer_scheduled_appointment_title) + "\n" + scheduledApptDescription;
        scheduledAppointmentInfoView.setContentDescription(scheduledApptString);

        acceptOfferButton.setContentDescription(acceptButtonDescription);

        declineOfferButton.setContentDescription(declineButtonDescription);
    }
}
