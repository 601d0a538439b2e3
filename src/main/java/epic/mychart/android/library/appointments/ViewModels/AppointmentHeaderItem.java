package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.StringRes;

/**
 * The title over a part of the appointment list (upcoming or past visits).
 */
public class AppointmentHeaderItem extends AppointmentListItem {
    @StringRes
    public final int title;

    public AppointmentHeaderItem(@StringRes int title) {
        this.title = title;
    }
}
