/*
 * Inflates the provider actions layout and fills in the name, role and specialty of an
 * OutpatientProvider. Each action row shows only when the provider's flags allow it. Clicks go to
 * the ProviderActionsListener given through setActionsListener, and taps made before one is set do
 * nothing. The caller places getView() wherever it shows the actions.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The provider's name, role and specialty, with the actions the provider allows: details,
 * scheduling, a message, and hiding the provider from the care team (or showing it again) where
 * hiding is offered.
 */
public class ProviderActionsView {

    public interface ProviderActionsListener {
        void openProviderDetails(OutpatientProvider provider);

        void openScheduling(OutpatientProvider provider);

        void messageProvider(OutpatientProvider provider);

        void toggleCareTeamStatus(OutpatientProvider provider);
    }

    private final View view;
    private ProviderActionsListener listener;

    /**
     * canHideProvider is the caller's switch: the hide row shows only when both it and the
     * provider's own canHideProvider are true.
     */
    public ProviderActionsView(Context context, OutpatientProvider provider, PatientContext patientContext, boolean canHideProvider) {
        // Inflated with no parent, so the layout's root layout parameters take effect only once
        // the caller adds the view to a parent.
        view = LayoutInflater.from(context).inflate(R.layout.wp_careteam_provider_actions, null);
        ((TextView) view.findViewById(R.id.wp_careteam_provider_actions_name)).setText(provider.getName());
        ((TextView) view.findViewById(R.id.wp_careteam_provider_actions_role)).setText(provider.getRoleLabel(context));
        ((TextView) view.findViewById(R.id.wp_careteam_provider_actions_specialty)).setText(provider.getSpecialty());
        // Without an organization there is no theme, and the buttons keep the layout's text
        // colour.
        IPETheme theme = patientContext.getOrganization() != null ? patientContext.getOrganization().getTheme() : null;
        bind(R.id.wp_careteam_provider_actions_details, provider.canViewProviderDetails(), theme, () -> listener.openProviderDetails(provider));
        // One scheduling row covers both direct scheduling and appointment requests.
        bind(R.id.wp_careteam_provider_actions_schedule, provider.isDirectScheduleAllowed() || provider.isRequestAppointmentAllowed(), theme,
                () -> listener.openScheduling(provider));
        bind(R.id.wp_careteam_provider_actions_message, provider.isMessageAllowed(), theme, () -> listener.messageProvider(provider));
        TextView hide = bind(R.id.wp_careteam_provider_actions_hide, canHideProvider && provider.canHideProvider(), theme,
                () -> listener.toggleCareTeamStatus(provider));
        // The label follows the current state: a hidden provider gets the show text, and a visible
        // one gets the hide text.
        hide.setText(provider.isHidden() ? R.string.wp_care_team_show_provider : R.string.wp_care_team_hide_provider);
    }

    private TextView bind(int id, boolean offered, IPETheme theme, Runnable action) {
        TextView button = view.findViewById(id);
        // A row that is not offered is only hidden, while its colour and click handler are still
        // set.
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        if (theme != null) {
            button.setTextColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        button.setOnClickListener(v -> {
            // The lambdas read the listener field at click time, so a listener set after
            // construction still gets clicks. With none set, the tap is ignored.
            if (listener != null) {
                action.run();
            }
        });
        return button;
    }

    public void setActionsListener(ProviderActionsListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }
}
