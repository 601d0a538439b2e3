/*
 * Builds the Get Ready rows each time setArgs runs. It reads the appointment, decides whether this
 * is a group visit and whether any component has a copay or questionnaires, and then appends
 * entries in a fixed order: eCheck-in, eCheck-in steps, copay, forms, questionnaires, hardware
 * test, instructions. It publishes the entries together with the header. Button rows read the
 * listener field when tapped, but questionnaire and hardware-test rows are handed its value when
 * built, so setOwner should run before setArgs.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.text.TextUtils;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Copay;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/**
 * The Get Ready section of a future appointment: what the patient can do before the visit
 * (eCheck-in and its steps, the visit's forms, the copay, questionnaires, a video visit's hardware
 * test) and the clinic's instructions. A row is listed only when it applies to the appointment; for
 * a group visit, eCheck-in, copay and questionnaires first ask which of its appointments.
 */
public class GetReadyViewModel implements AppointmentSectionViewModel {
    /**
     * Learns what the patient starts from the Get Ready section.
     */
    public interface Listener extends QuestionnaireDetailViewModel.Listener {
        void onECheckInSelected(Appointment appointment);

        void onECheckInStep(Appointment appointment);

        void onPrepare(Appointment appointment);

        void onECheckInSteps(Appointment appointment);

        void onCopayPayment(Appointment appointment);

        /**
         * The group visit's appointments to choose from, for eCheck-in, copay or questionnaires.
         */
        void onECheckInPopup(Appointment appointment);

        void onCopayPopup(Appointment appointment);

        void onQuestionnairePopup(Appointment appointment);
    }

    /**
     * The rows of the section with the kind of each.
     */
    public static class ItemList {
        public static class Entry {
            public final GetReadyItemType itemType;
            public final AppointmentItemViewModel viewModel;

            public Entry(GetReadyItemType itemType, AppointmentItemViewModel viewModel) {
                this.itemType = itemType;
                this.viewModel = viewModel;
            }
        }

        public final PEListObservable<Entry> items = new PEListObservable<>(new ArrayList<Entry>());
    }

    public final PEChangeObservable<SectionHeaderViewModel> sectionHeader = new PEChangeObservable<>(null);
    public final ItemList itemList = new ItemList();

    private Listener listener;

    @Override
    public void setOwner(Object owner) {
        // An owner that does not implement Listener clears the listener instead of failing, and
        // the button rows then ignore taps.
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        final Appointment appointment = args.getAppointment();
        final boolean group = AppointmentDisplayManager.isGroupAppointment(appointment);
        boolean groupCopay = false;
        boolean groupQuestionnaires = false;
        // The flags are OR-ed across the components and stay false for a non-group visit because
        // each term is ANDed with group; for example, a group of two where only the second has a
        // copay sets groupCopay to true.
        for (Object component : appointment.getComponentAppointments()) {
            groupCopay |= group && ((Appointment) component).getCopay() != null;
            groupQuestionnaires |= group && !((Appointment) component).getQuestionnaires().isEmpty();
        }
        List<ItemList.Entry> entries = new ArrayList<>();

        if (AppointmentDisplayManager.isECheckInApplicable(appointment)) {
            Appointment.ECheckInStatus status = appointment.getECheckInStatus();
            // Completed shows the done mark and every other status keeps the button state;
            // NotYetAvailable also passes a null button.
            FutureDetailItemViewModel.State state = status == Appointment.ECheckInStatus.Completed
                    ? FutureDetailItemViewModel.State.ACTION_COMPLETE : FutureDetailItemViewModel.State.DISPLAYING_BUTTON;
            ActionButtonModel button = status == Appointment.ECheckInStatus.NotYetAvailable ? null
                    : new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_button), R.drawable.wp_apt_icon_checkin);
            // The detail text follows the status: complete, not yet available, or the general
            // prompt for NotStarted, InProgress and any other status.
            int detail = status == Appointment.ECheckInStatus.Completed ? R.string.wp_future_appointment_echeckin_complete
                    : status == Appointment.ECheckInStatus.NotYetAvailable ? R.string.wp_future_appointment_echeckin_not_yet_available
                    : R.string.wp_future_appointment_echeckin_detail;
            entries.add(new ItemList.Entry(GetReadyItemType.ECHECKIN, new FutureItemViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_title), new DisplayText.ResourceText(detail),
                    button, state, () -> {
                        // The tap reads the listener at click time; a group visit opens the
                        // chooser, while a single visit goes straight to eCheck-in.
                        if (listener != null && group) {
                            listener.onECheckInPopup(appointment);
                        } else if (listener != null) {
                            listener.onECheckInSelected(appointment);
                        }
                    })));
        }

        if (!appointment.getECheckInSteps().isEmpty()) {
            List<String> steps = new ArrayList<>();
            for (Object step : appointment.getECheckInSteps()) {
                // Each step becomes one "name: status" line, and the lines are joined with
                // newlines into the detail text; for example, two steps give "Insurance: Done" and
                // "Consents: Pending" on separate lines.
                steps.add(((ECheckInStep) step).getName() + ": " + ((ECheckInStep) step).getStatus());
            }
            entries.add(new ItemList.Entry(GetReadyItemType.ECHECKIN_STEPS, new FutureItemViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_steps_title), new DisplayText.LiteralText(TextUtils.join("\n", steps)),
                    new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_steps_button), R.drawable.wp_apt_icon_checkin),
                    FutureDetailItemViewModel.State.DISPLAYING_BUTTON, () -> {
                        if (listener != null) {
                            listener.onECheckInSteps(appointment);
                        }
                    })));
        }

        Copay copay = appointment.getCopay();
        // The row appears when the visit itself has a copay or, for a group, when any component
        // does. A group visit with its own copay still shows its amount due, but a tap opens the
        // chooser.
        if (copay != null || groupCopay) {
            entries.add(new ItemList.Entry(GetReadyItemType.COPAY, new FutureItemViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_copay_title),
                    copay == null ? new DisplayText.ResourceText(R.string.wp_future_appointment_copay_detail)
                            : new DisplayText.ResourceFormat(R.string.wp_future_appointment_copay_amount_due, copay.getAmountDue()),
                    new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_copay_button), R.drawable.wp_apt_icon_info),
                    FutureDetailItemViewModel.State.DISPLAYING_BUTTON, () -> {
                        if (listener != null && group) {
                            listener.onCopayPopup(appointment);
                        } else if (listener != null) {
                            listener.onCopayPayment(appointment);
                        }
                    })));
        }

        if (appointment.showPfioLink()) {
            entries.add(new ItemList.Entry(GetReadyItemType.PFIO, new FutureItemViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_pfio_title),
                    new DisplayText.ResourceText(R.string.wp_future_appointment_pfio_detail),
                    new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_pfio_button), R.drawable.wp_apt_icon_questionnaire),
                    FutureDetailItemViewModel.State.DISPLAYING_BUTTON, () -> {
                        if (listener != null) {
                            listener.onECheckInStep(appointment);
                        }
                    })));
        }

        // Group questionnaires take precedence: when any component has questionnaires, the visit's
        // own are not listed and a single chooser row stands in for them.
        if (groupQuestionnaires) {
            entries.add(new ItemList.Entry(GetReadyItemType.QUESTIONNAIRE_SELECTION, new FutureItemViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_title),
                    new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaires_detail),
                    new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_questionnaire_button), R.drawable.wp_apt_icon_questionnaire),
                    FutureDetailItemViewModel.State.DISPLAYING_BUTTON, () -> {
                        if (listener != null) {
                            listener.onQuestionnairePopup(appointment);
                        }
                    })));
        } else if (!appointment.getQuestionnaires().isEmpty()) {
            ArrayList<QuestionnaireDetailViewModel> questionnaires = new ArrayList<>();
            for (Object questionnaire : appointment.getQuestionnaires()) {
                // Each questionnaire row is given the listener's current value, not the field, so
                // a listener set after this call does not reach rows built here.
                questionnaires.add(new QuestionnaireDetailViewModel((Questionnaire) questionnaire, appointment, listener));
            }
            entries.add(new ItemList.Entry(GetReadyItemType.QUESTIONNAIRES, new QuestionnairesSectionViewModel(questionnaires)));
        }

        if (appointment.hasHardwareTestFdiid()) {
            entries.add(new ItemList.Entry(GetReadyItemType.HARDWARE_TEST, new HardwareTestViewModel(appointment, listener)));
        }

        String html = appointment.getHtmlPatientInstructions();
        String text = appointment.getPatientInstructions();
        // HTML instructions win over plain text when both are non-blank, and whitespace-only
        // strings count as absent; for example, HTML of " " with text "Fast after midnight" shows
        // the plain text.
        if (!StringUtils.isNullOrWhiteSpace(html) || !StringUtils.isNullOrWhiteSpace(text)) {
            boolean isHtml = !StringUtils.isNullOrWhiteSpace(html);
            entries.add(new ItemList.Entry(GetReadyItemType.PATIENT_INSTRUCTIONS, new PatientInstructionViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_instructions_title),
                    new PatientInstructionViewModel.InstructionPayload(new DisplayText.LiteralText(isHtml ? html : text), isHtml))));
        }

        // An empty entry list sets the header to null instead of a title with nothing under it.
        sectionHeader.setValue(entries.isEmpty() ? null
                : new SectionHeaderViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_get_ready_title)));
        // The whole list is handed over at once, after every row has been built.
        itemList.items.setList(entries);
    }
}
