/*
 * Builds the While You Wait section from the appointment on each setArgs call. It adds a
 * questionnaires row when the appointment has questionnaires, then a next-steps row when its
 * instructions are not blank. Each row pairs a WhileYouWaitItemType, which names the view class
 * that draws it, with its view model. The header is set only when a row exists, and the row list
 * is replaced as a whole. setOwner must come before setArgs, because the listener is handed to
 * each questionnaire's view model when it is built.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/**
 * What the patient can do while waiting during a visit in progress: the questionnaires still to
 * fill in and the clinic's next steps.
 */
public class WhileYouWaitSectionViewModel implements AppointmentSectionViewModel {
    /**
     * Learns which questionnaire the patient opens.
     */
    public interface Listener extends QuestionnaireDetailViewModel.Listener {
    }

    /**
     * The rows of the section with the kind of each.
     */
    public static class WhileYouWaitItemsProperty {
        /**
         * Pairs a row's kind with its view model so the list can pick the view class from the
         * kind.
         */
        public static class WhileYouWaitItemEntry {
            public final WhileYouWaitItemType itemType;
            public final AppointmentItemViewModel viewModel;

            public WhileYouWaitItemEntry(WhileYouWaitItemType itemType, AppointmentItemViewModel viewModel) {
                this.itemType = itemType;
                this.viewModel = viewModel;
            }
        }

        /**
         * Starts empty; setArgs replaces its contents through setList.
         */
        public final PEListObservable<WhileYouWaitItemEntry> itemsEvent = new PEListObservable<>(new ArrayList<WhileYouWaitItemEntry>());
    }

    public final PEChangeObservable<SectionHeaderViewModel> headerProperty = new PEChangeObservable<>(null);
    public final WhileYouWaitItemsProperty itemsProperty = new WhileYouWaitItemsProperty();

    private Listener listener;

    @Override
    public void setOwner(Object owner) {
        // An owner that is not a Listener leaves the listener null, and the questionnaire rows
        // then receive null.
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        Appointment appointment = args.getAppointment();
        List<WhileYouWaitItemsProperty.WhileYouWaitItemEntry> entries = new ArrayList<>();

        if (!appointment.getQuestionnaires().isEmpty()) {
            ArrayList<QuestionnaireDetailViewModel> questionnaires = new ArrayList<>();
            // Each element is cast to Questionnaire; an element of any other type would throw
            // ClassCastException.
            for (Object questionnaire : appointment.getQuestionnaires()) {
                questionnaires.add(new QuestionnaireDetailViewModel((Questionnaire) questionnaire, appointment, listener));
            }
            // All questionnaires go into one row of the section, and that row lists them.
            entries.add(new WhileYouWaitItemsProperty.WhileYouWaitItemEntry(WhileYouWaitItemType.QUESTIONNAIRES,
                    new QuestionnairesSectionViewModel(questionnaires)));
        }

        String nextSteps = appointment.getPatientNextStepInstructions();
        if (!StringUtils.isNullOrWhiteSpace(nextSteps)) {
            // The instructions go in as literal text under a resource title; the false flag is
            // passed to InstructionPayload as it stands.
            entries.add(new WhileYouWaitItemsProperty.WhileYouWaitItemEntry(WhileYouWaitItemType.NEXT_STEPS,
                    new PatientInstructionViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_next_steps_title),
                            new PatientInstructionViewModel.InstructionPayload(new DisplayText.LiteralText(nextSteps), false))));
        }

        // No header when there are no rows, so an empty section shows nothing.
        headerProperty.setValue(entries.isEmpty() ? null
                : new SectionHeaderViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_while_you_wait_title)));
        // Set even when no rows were built, so rows from an earlier binding are dropped.
        itemsProperty.itemsEvent.setList(entries);
    }
}
