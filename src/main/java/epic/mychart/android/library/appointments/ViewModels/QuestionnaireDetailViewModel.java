package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;

/**
 * A questionnaire to fill in for an appointment; its button opens the appointment's questionnaires
 * (by the appointment's csn, at its organization).
 */
public class QuestionnaireDetailViewModel extends FutureDetailItemViewModel {
    /**
     * Learns the appointment (its csn) whose questionnaires the patient opens, and at which
     * organization.
     */
    public interface Listener {
        void onOrganizationSelected(String text, OrganizationInfo organization);
    }

    private final Appointment appointment;
    private final Listener listener;

    public QuestionnaireDetailViewModel(Questionnaire questionnaire, Appointment appointment, Listener listener) {
        super(new DisplayText.LiteralText(questionnaire.getName()), null,
                new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaire_button), R.drawable.wp_apt_icon_questionnaire),
                State.DISPLAYING_BUTTON);
        this.appointment = appointment;
        this.listener = listener;
    }

    public void onActionClick() {
        if (listener != null) {
            listener.onOrganizationSelected(appointment.getEncounterCsn(), appointment.getPrimaryOrganizationInfo());
        }
    }
}
