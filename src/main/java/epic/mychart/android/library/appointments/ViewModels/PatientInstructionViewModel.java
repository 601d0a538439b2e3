/*
 * Holds an appointment's instruction header and body as observables set once in the constructor.
 * The body carries a flag that says whether its text is HTML or plain.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The clinic's instructions for an appointment, as HTML or plain text, under a header.
 */
public class PatientInstructionViewModel implements AppointmentItemViewModel {
    /**
     * Pairs the text with how to render it, so both change together in one observable update.
     */
    public static class InstructionPayload {
        public final DisplayText text;
        public final boolean isHtml;

        public InstructionPayload(DisplayText text, boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
        }
    }

    public final PEChangeObservable<DisplayText> headerText = new PEChangeObservable<>(null);
    public final PEChangeObservable<InstructionPayload> instructions = new PEChangeObservable<>(null);

    public PatientInstructionViewModel(DisplayText header, InstructionPayload instructions) {
        this.headerText.setValue(header);
        this.instructions.setValue(instructions);
    }
}
