/*
 * Builds a questionnaire dialog's selection state from an appointment and its component
 * appointments, one row per questionnaire. This object is the listener of every row it creates, so
 * a row's press comes back here and is fired once as an organization selection on selectionEvent.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaires dialog of a group visit: each appointment's questionnaires; choosing one
 * opens it.
 */
public class QuestionnaireDialogViewModel extends AppointmentSelectionViewModel implements QuestionnaireDetailViewModel.Listener {
    public final PEEventInfoObservable<FutureAppointmentDetailsViewModel.OrganizationSelection> selectionEvent = new PEEventInfoObservable<>();

    @Override
    protected SelectionState createSelectionState(Appointment appointment) {
        List<QuestionnaireDetailViewModel> items = new ArrayList<>();
        // Each row keeps its own component appointment, so a press reports that appointment's csn
        // and organization. Components without questionnaires add no rows.
        for (Appointment component : appointmentsOf(appointment)) {
            if (component.getQuestionnaires() != null) {
                for (Object questionnaire : component.getQuestionnaires()) {
                    // Elements are iterated as Object and cast, so each one must be a
                    // Questionnaire.
                    items.add(new QuestionnaireDetailViewModel((Questionnaire) questionnaire, component, this));
                }
            }
        }
        return new SelectionState(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaire_dialog_title), null, items, false);
    }

    @Override
    public void onOrganizationSelected(String text, OrganizationInfo organization) {
        selectionEvent.fire(new FutureAppointmentDetailsViewModel.OrganizationSelection(text, organization));
    }
}
