package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;

/**
 * A detail row whose button runs an action of its section (for example, starting eCheck-in).
 */
public class FutureItemViewModel extends FutureDetailItemViewModel {
    private final Runnable action;

    public FutureItemViewModel(DisplayText header, DisplayText detail, ActionButtonModel button, State state, Runnable action) {
        super(header, detail, button, state);
        this.action = action;
    }

    public void handleActionClick() {
        action.run();
    }
}
