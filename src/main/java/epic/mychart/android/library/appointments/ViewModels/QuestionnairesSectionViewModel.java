/*
 * Holds one appointment's questionnaire rows as an observable list. WhileYouWaitSectionViewModel
 * builds it as a single row of its section.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;

/**
 * The appointment's questionnaires, one row each.
 */
public class QuestionnairesSectionViewModel implements AppointmentItemViewModel {
    /**
     * Starts as an empty list, so observers see a value before the constructor replaces it.
     */
    public final PEChangeObservable<ArrayList<QuestionnaireDetailViewModel>> questionnaires = new PEChangeObservable<>(new ArrayList<QuestionnaireDetailViewModel>());

    public QuestionnairesSectionViewModel(ArrayList<QuestionnaireDetailViewModel> questionnaires) {
        this.questionnaires.setValue(questionnaires);
    }
}
