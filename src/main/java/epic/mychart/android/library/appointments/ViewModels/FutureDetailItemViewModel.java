/*
 * Holds a detail row's header, detail text, action button and accessory state as observables,
 * seeded once by the constructor; views read them through the getters and can watch them for later
 * changes.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;

/**
 * A row of the appointment details with a header, a detail text and one accessory: an action
 * button, a loading spinner or the mark of a completed action.
 */
public class FutureDetailItemViewModel implements AppointmentItemViewModel {
    public enum State {
        LOADING,
        DISPLAYING_BUTTON,
        ACTION_COMPLETE
    }

    private final PEChangeObservable<DisplayText> headerText = new PEChangeObservable<>(null);
    private final PEChangeObservable<DisplayText> detailText = new PEChangeObservable<>(null);
    /**
     * The constructor always replaces this default with its own state argument.
     */
    private final PEChangeObservable<State> state = new PEChangeObservable<>(State.DISPLAYING_BUTTON);
    private final PEChangeObservable<ActionButtonModel> actionButton = new PEChangeObservable<>(null);

    /**
     * The button and the state are set independently, so a caller may pair a null button with
     * DISPLAYING_BUTTON, as GetReadyViewModel does when eCheck-in is not yet available.
     */
    public FutureDetailItemViewModel(DisplayText header, DisplayText detail, ActionButtonModel button, State state) {
        this.headerText.setValue(header);
        this.detailText.setValue(detail);
        this.actionButton.setValue(button);
        this.state.setValue(state);
    }

    public PEChangeObservable<DisplayText> getHeaderText() {
        return headerText;
    }

    public PEChangeObservable<DisplayText> getDetailText() {
        return detailText;
    }

    public PEChangeObservable<State> getState() {
        return state;
    }

    public PEChangeObservable<ActionButtonModel> getActionButton() {
        return actionButton;
    }
}
