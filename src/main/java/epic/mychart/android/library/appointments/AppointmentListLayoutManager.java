package epic.mychart.android.library.appointments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the appointment list out top to bottom.
 */
class AppointmentListLayoutManager extends LinearLayoutManager {
    AppointmentListLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }
}
