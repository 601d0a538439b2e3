package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitItemView;

/**
 * The kinds of rows of the While You Wait section, each with the view that shows it.
 */
public enum WhileYouWaitItemType {
    QUESTIONNAIRES(QuestionnairesSectionView.class),
    NEXT_STEPS(PatientInstructionView.class);

    private final Class<? extends WhileYouWaitItemView> itemViewClass;

    WhileYouWaitItemType(Class<? extends WhileYouWaitItemView> itemViewClass) {
        this.itemViewClass = itemViewClass;
    }

    public Class<? extends WhileYouWaitItemView> getItemViewClass() {
        return itemViewClass;
    }
}
