package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;

/**
 * A questionnaire to fill in for an appointment; its button opens it.
 */
public class QuestionnaireDetailViewModel extends FutureDetailItemViewModel {
    /**
     * Learns which questionnaire the patient opens, and at which organization.
     */
    public interface Listener {
        void onOrganizationSelected(String text, OrganizationInfo organization);
    }

    private final Questionnaire questionnaire;
    @Nullable
    private final OrganizationInfo organization;
    private final Listener listener;

    public QuestionnaireDetailViewModel(Questionnaire questionnaire, @Nullable OrganizationInfo organization, Listener listener) {
        super(new DisplayText.LiteralText(questionnaire.getName()), null,
                new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaire_button), R.drawable.wp_apt_icon_questionnaire),
                State.DISPLAYING_BUTTON);
        this.questionnaire = questionnaire;
        this.organization = organization;
        this.listener = listener;
    }

    public void onActionClick() {
        if (listener != null) {
            listener.onOrganizationSelected(questionnaire.getId(), organization);
        }
    }
}
