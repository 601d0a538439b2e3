/*
 * Lists the kinds of Get Ready rows and pairs each with its GetReadyItemView subclass, so a
 * renderer can pick a view from an entry's type. Five of the eight kinds use PFIOView, and in
 * GetReadyViewModel those five are exactly the rows built as FutureItemViewModel.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.GetReadyItemView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.PFIOView;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;

/**
 * The kinds of rows of the Get Ready section, each with the view that shows it.
 */
public enum GetReadyItemType {
    ECHECKIN(PFIOView.class),
    ECHECKIN_STEPS(PFIOView.class),
    PFIO(PFIOView.class),
    COPAY(PFIOView.class),
    /**
     * Unlike QUESTIONNAIRE_SELECTION, this row holds the visit's own questionnaire list rather
     * than a button that opens a chooser.
     */
    QUESTIONNAIRES(QuestionnairesSectionView.class),
    QUESTIONNAIRE_SELECTION(PFIOView.class),
    HARDWARE_TEST(HardwareTestView.class),
    PATIENT_INSTRUCTIONS(PatientInstructionView.class);

    private final Class<? extends GetReadyItemView> itemViewClass;

    GetReadyItemType(Class<? extends GetReadyItemView> itemViewClass) {
        this.itemViewClass = itemViewClass;
    }

    public Class<? extends GetReadyItemView> getItemViewClass() {
        return itemViewClass;
    }
}
