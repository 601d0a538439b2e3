package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the appointment list: the rows it shows (appointments, a message, the loading row or
 * the "load more" button), which change as appointments load.
 */
public class AppointmentListItem {
    public final PEChangeObservable<List<AppointmentViewModel>> rows = new PEChangeObservable<>(new ArrayList<>());
}
