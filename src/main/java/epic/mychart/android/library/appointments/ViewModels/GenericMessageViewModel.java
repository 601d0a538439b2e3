package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A message in place of appointments (none to show, or they could not be loaded).
 */
public class GenericMessageViewModel extends AppointmentViewModel {
    private final DisplayText message;

    public GenericMessageViewModel(Listener listener, DisplayText message) {
        super(listener);
        this.message = message;
    }

    public String getMessage(Context context) {
        return message.getText(context);
    }
}
